/*
 * Shows the song playing as "song - singer", or the not-playing text.
 */
package com.lz.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.lz.music.R;

/**
 * The bar under the list that shows the song playing.
 */
public class MusicPlayerPanel extends LinearLayout {

	public MusicPlayerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called on each song change of the player; null means nothing plays.
	 */
	public void updatePlayer(MusicInfo music) {
		TextView playing = findViewById(R.id.tv_playing);
		playing.setText(music == null ? getContext().getString(R.string.not_playing)
				: music.getSongName() + " - " + music.getSingerName());
	}
}
