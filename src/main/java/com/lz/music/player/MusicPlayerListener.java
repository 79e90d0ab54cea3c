package com.lz.music.player;

import com.cmsc.cmmusic.common.data.MusicInfo;

/**
 * Told once per play call that ends; skipped songs are never reported.
 */
public interface MusicPlayerListener {

	/** The current song changed; null when nothing plays. */
	void onMusicChanged(MusicInfo music);
}
