package com.lz.music.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.music.R;
import com.lz.music.player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's start on Robolectric, which stands in for the device: opens the list screen with the
 * extras given as -Dkey_code, -Dkey_name and -Dkey_type and prints what it shows. As a user would:
 * -Dscroll=N scrolls to the bottom N times; -Dtap=ROW taps a row and follows the player to the end
 * of the list (every song lasts 3 s); -Doption=ROW,INDEX picks an option of a row's options button;
 * -Dback=true taps the back button.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicListLauncher {

	@Test
	public void start() throws Exception {
		// An absent key_code or key_name puts a null extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicListActivity.class)
				.putExtra(MusicListActivity.KEY_CODE, System.getProperty("key_code"))
				.putExtra(MusicListActivity.KEY_NAME, System.getProperty("key_name"));
		if (System.getProperty("key_type") != null) {
			// key_type must parse as an int, or NumberFormatException ends the run.
			intent.putExtra(MusicListActivity.KEY_TYPE, Integer.parseInt(System.getProperty("key_type")));
		}
		MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
		ListView list = activity.getListView();
		View screen = activity.getWindow().getDecorView();
		// Unlike the test's await, this never fails: after about 5 s it goes on, possibly with no
		// adapter.
		waitFor(() -> list.getAdapter() != null);
		int scrolls = Integer.getInteger("scroll", 0);
		for (int i = 0; i < scrolls; i++) {
			// the last song at the top, so that the footer under it shows
			list.setSelection(list.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idle();
			// Removing the footer also changes the count, so a drag that ends paging stops the
			// wait as well; a drag that loads nothing waits the full 5 s.
			int shown = list.getCount();
			AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
			// a drag and fling: the list reports each state it passes through
			for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
					AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
				listener.onScrollStateChanged(list, state);
			}
			waitFor(() -> list.getCount() != shown);
		}
		System.out.println("Title: " + text(screen, R.id.tv_chart_name));
		MusicListAdapter adapter = (MusicListAdapter) activity.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Fresh rows with no convertView, so rows below the screen are printed too.
			View row = adapter.getView(i, null, list);
			System.out.println((i + 1) + ". " + text(row, R.id.tv_song_name) + " | " + text(row, R.id.tv_singer_name));
		}
		System.out.println("Empty text shows: " + (screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
		System.out.println("Footer shows: " + (list.getFooterViewsCount() > 0));
		System.out.println("Player: " + text(screen, R.id.tv_playing));

		if (System.getProperty("tap") != null) {
			// 3000 ms per song with a 100 ms preparing delay; set just before the tap so this
			// playback uses it.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
			int row = Integer.parseInt(System.getProperty("tap"));
			// Needs a loaded list and a row below its count; with no adapter this throws.
			list.performItemClick(adapter.getView(row, null, list), row, row);
			System.out.println("Player: " + text(screen, R.id.tv_playing));
			// Each 4 s step outlasts one song, so every print shows the next song; the loop ends
			// once the player passes the last song.
			while (MusicPlayer.getInstance().getCurrentMusic() != null) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
				System.out.println("Player: " + text(screen, R.id.tv_playing));
			}
		}
		if (System.getProperty("option") != null) {
			String[] option = System.getProperty("option").split(",");
			// option must be "ROW,INDEX" with two ints; without a comma option[1] throws.
			adapter.getView(Integer.parseInt(option[0]), null, list).findViewById(R.id.btn_option).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Options: " + String.join(", ", shadowOf(dialog).getItems()));
			shadowOf(dialog).clickOnItem(Integer.parseInt(option[1]));
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
		}
		// True only when the property is "true", in any case.
		if (Boolean.getBoolean("back")) {
			screen.findViewById(R.id.btn_back).performClick();
			System.out.println("Closed: " + activity.isFinishing());
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText();
	}
}
