/*
 * Stand-in for the music service SDK's song record, which no registry serves: only the members
 * that this app calls.
 */
package com.cmsc.cmmusic.common.data;

public class MusicInfo {

	private String musicId;
	private String songName;
	private String singerName;

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
}
