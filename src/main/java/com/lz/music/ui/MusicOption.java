package com.lz.music.ui;

import android.content.Context;
import android.widget.Toast;

import com.cmsc.cmmusic.common.MusicOrderInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.lz.music.R;
import com.lz.music.mock.MyMusicInfo;

/**
 * Orders the option picked on a row: 0 ring-back tone, 1 full song, 2 vibrate ring.
 */
public class MusicOption {

	private Context mContext;
	private MusicInfo mMusicInfo;

	public MusicOption(Context context) {
		mContext = context;
	}

	public void setMusicInfo(MusicInfo musicInfo) {
		mMusicInfo = musicInfo;
	}

	public void doOption(int position) {
		// The vibrate ring has an id of its own; the other options order the song itself.
		String contentId = position == 2 ? ((MyMusicInfo) mMusicInfo).getVibrateId() : mMusicInfo.getMusicId();
		// The row's option index doubles as the order option.
		boolean ordered = MusicOrderInterface.order(mContext, position, contentId);
		// Labels come from the built-in array for online rows too, so indexes 0 and 1 must mean
		// the same in both arrays.
		String option = mContext.getResources().getStringArray(R.array.local_music_options)[position];
		Toast.makeText(mContext, mContext.getString(ordered ? R.string.order_done : R.string.order_unpaid, option,
				mMusicInfo.getSongName()), Toast.LENGTH_SHORT).show();
	}
}
