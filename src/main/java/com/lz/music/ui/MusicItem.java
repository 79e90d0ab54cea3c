/*
 * A list row that shows a song's name and singer and, through its options button, offers a dialog
 * of options. Picking one passes the row's song and the picked index to the listener given in
 * setMusicInfo. The adapter calls setMusicInfo on every bind, so a reused row shows and acts on
 * its latest song. playMusic hands a position to the one shared player.
 */
package com.lz.music.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.lz.music.R;
import com.lz.music.player.MusicPlayer;

/**
 * A row of the list: song name, singer and an options button.
 */
public class MusicItem extends LinearLayout {

	/**
	 * The position is the index within the options array the dialog showed, so with the built-in
	 * array index 2 is the vibrate ring.
	 */
	public interface OnMusicOptionSelectListener {
		void onMusicOptionSelect(MusicInfo music, int position);
	}

	/**
	 * These fields are set by setMusicInfo and read only when a click happens, so they must be set
	 * before the options button is used.
	 */
	private MusicInfo mMusicInfo;
	private int mMode;
	private OnMusicOptionSelectListener mListener;

	public MusicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The button exists only once inflation has finished, so its handler is attached here,
		// once per row view, not on each bind.
		findViewById(R.id.btn_option).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Built-in rows (mode 2) also offer the vibrate ring.
				new AlertDialog.Builder(getContext())
						.setTitle(mMusicInfo.getSongName())
						.setItems(mMode == 2 ? R.array.local_music_options : R.array.online_music_options,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mListener.onMusicOptionSelect(mMusicInfo, which);
									}
								})
						.show();
			}
		});
	}

	public void setMusicInfo(MusicInfo music, int mode, OnMusicOptionSelectListener listener) {
		mMusicInfo = music;
		mMode = mode;
		mListener = listener;
		((TextView) findViewById(R.id.tv_song_name)).setText(music.getSongName());
		((TextView) findViewById(R.id.tv_singer_name)).setText(music.getSingerName());
	}

	/** Plays the song at position of the list that was last handed to the player. */
	public void playMusic(int position) {
		// The position indexes the player's own list from setChartMusicList, not this row's
		// adapter; past its end the player plays nothing and reports null.
		MusicPlayer.getInstance().play(position);
	}
}
