package com.lz.music.player;

import android.media.MediaPlayer;

import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The one player of the app: plays a song of the list handed over last and goes on to the next
 * song when one ends or cannot be played.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Tests reset this field by its name through reflection, so a rename breaks their tearDown.
	 */
	private static MusicPlayer sInstance;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private List<MusicPlayerListener> mListeners = new ArrayList<MusicPlayerListener>();
	private List<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private String mChartCode;
	private MusicInfo mCurrentMusic;
	private int mPosition;

	/**
	 * One MediaPlayer serves every song, which is why play resets it first.
	 */
	private MusicPlayer() {
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public static synchronized MusicPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new MusicPlayer();
		}
		return sInstance;
	}

	public void setChartMusicList(String chartCode, List<MusicInfo> musicList) {
		mChartCode = chartCode;
		// A copy: later changes to the passed list do not reach the player; a grown list must be
		// handed over again.
		mMusicList = new ArrayList<MusicInfo>(musicList);
	}

	public MusicInfo getCurrentMusic() {
		return mCurrentMusic;
	}

	public void addMusicPlayerListener(MusicPlayerListener listener) {
		mListeners.add(listener);
	}

	public void removeMusicPlayerListener(MusicPlayerListener listener) {
		mListeners.remove(listener);
	}

	/** Plays the song at position; past the last song nothing plays. */
	public void play(int position) {
		mPosition = position;
		// A negative position throws from get; any position at or past the end stops playback.
		mCurrentMusic = position < mMusicList.size() ? mMusicList.get(position) : null;
		// Needed before setDataSource on a used player; it also stops the song that was playing.
		mMediaPlayer.reset();
		// Each skipped song adds one stack frame, so a long run of unplayable songs nests deeply.
		if (mCurrentMusic != null && !prepare(MusicQueryInterface.getListenUrl(mCurrentMusic.getMusicId()))) {
			// A song with no listen address, or whose source fails, is passed over.
			play(position + 1);
			return;
		}
		// Iterates over a copy, so a listener may remove itself inside the callback.
		for (MusicPlayerListener listener : new ArrayList<MusicPlayerListener>(mListeners)) {
			listener.onMusicChanged(mCurrentMusic);
		}
	}

	private boolean prepare(String url) {
		if (url == null) {
			return false;
		}
		try {
			mMediaPlayer.setDataSource(url);
			// Returns at once; start follows in onPrepared, and later failures arrive in onError.
			mMediaPlayer.prepareAsync();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		play(mPosition + 1);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true keeps MediaPlayer from also calling onCompletion, which would skip one
		// more song.
		play(mPosition + 1);
		return true;
	}
}
