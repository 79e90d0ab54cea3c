package com.lz.music.mock;

import com.cmsc.cmmusic.common.data.MusicInfo;

/**
 * A built-in song: the service's song record with the id of its vibrate ring.
 */
public class MyMusicInfo extends MusicInfo {

	/**
	 * Read only for option 2, the vibrate ring, in place of the music id.
	 */
	private String mVibrateId;

	public String getVibrateId() {
		return mVibrateId;
	}

	public void setVibrateId(String vibrateId) {
		mVibrateId = vibrateId;
	}
}
