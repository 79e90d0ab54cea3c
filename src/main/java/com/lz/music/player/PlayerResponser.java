package com.lz.music.player;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.lz.music.ui.MusicPlayerPanel;

/**
 * Shows each change of the player's song on a screen's player panel.
 */
public class PlayerResponser implements MusicPlayerListener {

	/**
	 * The player holds this listener, and with it the panel, until it is removed.
	 */
	private MusicPlayerPanel mPanel;

	public PlayerResponser(MusicPlayerPanel panel) {
		mPanel = panel;
	}

	@Override
	public void onMusicChanged(MusicInfo music) {
		mPanel.updatePlayer(music);
	}
}
