/*
 * Runs the list screen under Robolectric against charts and audio files written to a temporary
 * folder, and checks paging, the empty state, the built-in list, playback through the player and
 * the row options. Each test writes its chart as top.txt, starts the screen with start, and drives
 * it through helpers that idle the main looper. tearDown resets the paid flag and the player so
 * that no state passes from one test to the next.
 */
package com.lz.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicOrderInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.lz.music.R;
import com.lz.music.player.MusicPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Before
	public void setUp() {
		// The query interface reads charts and .mp3 files from this folder, so each test sees only
		// its own files.
		System.setProperty("cmmusic.data", mFolder.getRoot().getPath());
		// Every source lasts 1000 ms and prepares in 10 ms, so idling 1500 ms takes a song through
		// its preparation and its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
	}

	@After
	public void tearDown() {
		System.clearProperty("cmmusic.data");
		MusicOrderInterface.setPaid(false);
		// The player is a process-wide singleton; clearing it gives the next test an empty list
		// and no listeners left by earlier screens.
		ReflectionHelpers.setStaticField(MusicPlayer.class, "sInstance", null);
	}

	@Test
	public void onlineChartShowsFirstPageWithFooter() throws Exception {
		// 31 songs make a first page of 30 with one left over, so the footer that asks for more is
		// expected.
		chart(31);
		MusicListActivity activity = start(online()).get();
		ListView list = activity.getListView();
		assertEquals(30, activity.getListAdapter().getCount());
		assertEquals("Chart top", text(activity.getWindow().getDecorView(), R.id.tv_chart_name));
		assertEquals("Song 1", text(list.getChildAt(0), R.id.tv_song_name));
		assertEquals("Singer 1", text(list.getChildAt(0), R.id.tv_singer_name));
		assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
		assertEquals(1, list.getFooterViewsCount());
		// Position 30 is the footer, just after songs 0 to 29.
		assertFalse("the footer is not a song to tap", list.getAdapter().isEnabled(30));
	}

	@Test
	public void scrollingAppendsPagesUntilNoMore() throws Exception {
		// 61 songs come in pages of 30, 30 and 1: the second scroll loads the last song and the
		// third finds none, so the footer goes away.
		chart(61);
		MusicListActivity activity = start(online()).get();
		ListView list = activity.getListView();
		scrollToBottom(list);
		await(() -> activity.getListAdapter().getCount() >= 60);
		// The pause and idle let a second, unwanted load arrive before the count is checked to be
		// exactly 60.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// one drag is one page: none skipped, none twice
		assertEquals(60, activity.getListAdapter().getCount());
		assertEquals("Song 60", ((MusicInfo) activity.getListAdapter().getItem(59)).getSongName());
		assertEquals(1, list.getFooterViewsCount());
		scrollToBottom(list);
		await(() -> activity.getListAdapter().getCount() == 61);
		assertEquals(1, list.getFooterViewsCount());
		scrollToBottom(list);
		await(() -> list.getFooterViewsCount() == 0);
		assertEquals(61, activity.getListAdapter().getCount());
	}

	@Test
	public void missingChartKeepsEmptyTextAndRetriesThePage() throws Exception {
		MusicListActivity activity = start(online()).get();
		// With no top.txt the chart query returns null; the test expects the screen's page counter
		// to stay at 0.
		await(() -> (int) ReflectionHelpers.getField(activity, "mPage") == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
		// The chart exists only from here on, so the scroll must ask for the first page again.
		chart(3);
		scrollToBottom(activity.getListView());
		await(() -> activity.getListAdapter() != null);
		assertEquals(3, activity.getListAdapter().getCount());
	}

	@Test
	public void builtInListShowsFirstArrayWithoutFooter() throws Exception {
		MusicListActivity activity = start(online().putExtra(MusicListActivity.KEY_TYPE,
				MusicListActivity.TYPE_LOCAL_MUSIC)).get();
		// The built-in list is expected to hold 63 songs and, since it does not page, to have no
		// footer.
		assertEquals(63, activity.getListAdapter().getCount());
		assertEquals("\u6df7\u4e71\u98ce\u66b4", text(activity.getListView().getChildAt(0), R.id.tv_song_name));
		assertEquals(0, activity.getListView().getFooterViewsCount());
	}

	@Test
	public void backClosesScreen() throws Exception {
		chart(1);
		MusicListActivity activity = start(online()).get();
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapPlaysAndPlayerGoesOnToTheEnd() throws Exception {
		chart(4);
		song(1);
		song(3);
		song(4);
		// Trace: song 1 plays; when it ends, song 2 has no file and so no listen address, and song
		// 3's data source throws, so play moves on to song 4. When song 4 ends, position 4 lies
		// past the list and the panel shows the not-playing text.
		ShadowMediaPlayer.addException(DataSource.toDataSource(
				new File(mFolder.getRoot(), "id3.mp3").getPath()), new IOException("broken"));
		MusicListActivity activity = start(online()).get();
		View panel = activity.findViewById(R.id.player_panel);
		assertEquals("Not playing", text(panel, R.id.tv_playing));
		tap(activity.getListView(), 0);
		assertEquals("Song 1 - Singer 1", text(panel, R.id.tv_playing));
		// song 2 has no audio file and song 3's source fails: both are passed over
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("Song 4 - Singer 4", text(panel, R.id.tv_playing));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("Not playing", text(panel, R.id.tv_playing));
	}

	@Test
	public void openScreensFollowThePlayerUntilClosed() throws Exception {
		chart(2);
		song(1);
		song(2);
		ActivityController<MusicListActivity> first = start(online());
		tap(first.get().getListView(), 0);
		// A screen opened while a song plays is expected to show that song at once.
		MusicListActivity second = start(online()).get();
		assertEquals("Song 1 - Singer 1", text(second.findViewById(R.id.player_panel), R.id.tv_playing));
		View closedPanel = first.get().findViewById(R.id.player_panel);
		// The closed screen's panel is expected to keep "Song 1", meaning it stopped following the
		// player when it was destroyed.
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("Song 2 - Singer 2", text(second.findViewById(R.id.player_panel), R.id.tv_playing));
		assertEquals("Song 1 - Singer 1", text(closedPanel, R.id.tv_playing));
	}

	@Test
	public void builtInRowOffersVibrateRingAndItIsNotPaid() throws Exception {
		MusicListActivity activity = start(online().putExtra(MusicListActivity.KEY_TYPE,
				MusicListActivity.TYPE_LOCAL_MUSIC)).get();
		AlertDialog dialog = openOptions(activity.getListView(), 0);
		// Built-in rows offer three options, and index 2 is the vibrate ring; paid is false by
		// default, so the order answers unpaid.
		assertEquals(3, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Vibrate ring of \u6df7\u4e71\u98ce\u66b4: not paid", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlineRowOffersTwoOptionsAndOrdersWhenPaid() throws Exception {
		chart(2);
		// With paid on, the order returns true and the toast reports it as ordered.
		MusicOrderInterface.setPaid(true);
		MusicListActivity activity = start(online()).get();
		// Row 1 holds Song 2, whose options dialog has only the two online options.
		AlertDialog dialog = openOptions(activity.getListView(), 1);
		assertEquals(2, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ring-back tone of Song 2: ordered", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens chart "top" under the name "Chart top"; the built-in tests add KEY_TYPE to it.
	 */
	private Intent online() {
		return new Intent(RuntimeEnvironment.getApplication(), MusicListActivity.class)
				.putExtra(MusicListActivity.KEY_CODE, "top")
				.putExtra(MusicListActivity.KEY_NAME, "Chart top");
	}

	/**
	 * Writes one line per song, "idI<TAB>Song I<TAB>Singer I"; for example, chart(2) gives id1,
	 * Song 1, Singer 1 and id2, Song 2, Singer 2.
	 */
	private void chart(int songs) throws IOException {
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i <= songs; i++) {
			lines.append("id").append(i).append("\tSong ").append(i).append("\tSinger ").append(i).append('\n');
		}
		Files.write(new File(mFolder.getRoot(), "top.txt").toPath(), lines.toString().getBytes("UTF-8"));
	}

	/**
	 * An empty file is enough: the listen address only needs the file to exist, and the media info
	 * provider gives every source its length.
	 */
	private void song(int id) throws IOException {
		mFolder.newFile("id" + id + ".mp3");
	}

	/** Starts the screen as the launcher does and waits for its first page, if one comes. */
	private ActivityController<MusicListActivity> start(Intent intent) throws InterruptedException {
		ActivityController<MusicListActivity> controller = Robolectric.buildActivity(MusicListActivity.class, intent)
				.setup();
		// Without a chart no list ever arrives, and await would fail after about 4 s, so start
		// waits only when a list can come.
		if (new File(mFolder.getRoot(), "top.txt").exists() || intent.hasExtra(MusicListActivity.KEY_TYPE)) {
			await(() -> controller.get().getListAdapter() != null);
		}
		return controller;
	}

	/**
	 * Polls up to 200 times, 20 ms apart (about 4 s of real time), idling the main looper so that
	 * results posted from background work are delivered. It fails if the condition never holds,
	 * and the last idle runs whatever that delivery posted.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void scrollToBottom(ListView list) {
		// the last song at the top, so that the footer under it shows
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from the list's private field so that the test can call it as a
		// real drag would.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// a drag and fling: the list reports each state it passes through
		for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
			listener.onScrollStateChanged(list, state);
		}
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static AlertDialog openOptions(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the row must be visible, and the dialog
		// opened is taken as the latest one shown.
		list.getChildAt(position).findViewById(R.id.btn_option).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
