/*
 * Holds the songs of the list and binds each row view to its song, the adapter's mode and its
 * option listener. Songs only grow, one page at a time, through addMusicList.
 */
package com.lz.music.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmsc.cmmusic.common.data.MusicInfo;
import com.lz.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of the list; mode picks the options that each row offers (0 online, 2 built-in).
 */
public class MusicListAdapter extends BaseAdapter {

	private Context mContext;
	private int mMode;
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private MusicItem.OnMusicOptionSelectListener mListener;

	public MusicListAdapter(Context context, int mode) {
		mContext = context;
		mMode = mode;
	}

	/**
	 * Appends rather than replaces: pages of 30 and then 30 give 60 rows.
	 */
	public void addMusicList(List<MusicInfo> musicList) {
		mMusicList.addAll(musicList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public List<MusicInfo> getMusicList() {
		return mMusicList;
	}

	/**
	 * Rows receive the listener when they are bound, so rows bound before this call keep the
	 * earlier one until they are bound again.
	 */
	public void setOnMusicOptionSelectListener(MusicItem.OnMusicOptionSelectListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which the tests also pass as the id of a tapped row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is bound again instead of being inflated again.
		MusicItem item = (MusicItem) convertView;
		if (item == null) {
			item = (MusicItem) LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
		}
		item.setMusicInfo(mMusicList.get(position), mMode, mListener);
		return item;
	}
}
