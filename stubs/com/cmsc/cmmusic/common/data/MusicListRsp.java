/*
 * Stand-in for the music service SDK's answer to a chart query: a result code and one page of songs.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class MusicListRsp {

	private String resCode;
	private List<MusicInfo> musics;

	public MusicListRsp(String resCode, List<MusicInfo> musics) {
		this.resCode = resCode;
		this.musics = musics;
	}

	public String getResCode() {
		return resCode;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}
}
