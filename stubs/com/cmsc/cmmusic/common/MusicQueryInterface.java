/*
 * Stand-in for the music service SDK's query interface, which no registry serves: a working
 * replacement of the music server that reads charts and songs from the folder that system property
 * cmmusic.data names (default stubs/data). Chart <chartId>.txt holds one song a line,
 * "musicId<TAB>songName<TAB>singerName"; a song's audio is <musicId>.mp3.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MusicQueryInterface {

	private static File folder() {
		return new File(System.getProperty("cmmusic.data", "stubs/data"));
	}

	/**
	 * Page pageNumber (from 1) of the chart with code "000000"; an empty list with "300002" when the
	 * page starts past the last song; null when the chart cannot be read, as when the server does
	 * not answer.
	 */
	public static MusicListRsp getMusicsByChartId(Context context, String chartId, int pageNumber,
			int numberPerPage) {
		List<MusicInfo> musics = new ArrayList<MusicInfo>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(folder(), chartId + ".txt")), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null; ) {
				String[] fields = line.split("\t");
				if (fields.length == 3) {
					MusicInfo music = new MusicInfo();
					music.setMusicId(fields[0]);
					music.setSongName(fields[1]);
					music.setSingerName(fields[2]);
					musics.add(music);
				}
			}
		} catch (IOException e) {
			return null;
		}
		int from = (pageNumber - 1) * numberPerPage;
		if (from >= musics.size()) {
			return new MusicListRsp("300002", new ArrayList<MusicInfo>());
		}
		return new MusicListRsp("000000",
				musics.subList(from, Math.min(from + numberPerPage, musics.size())));
	}

	/** The song's listen address: the path of its .mp3 file, or null when there is none. */
	public static String getListenUrl(String musicId) {
		File file = new File(folder(), musicId + ".mp3");
		return file.exists() ? file.getPath() : null;
	}
}
