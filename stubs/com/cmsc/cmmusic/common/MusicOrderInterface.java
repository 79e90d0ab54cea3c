/*
 * Stand-in for the music service's billing, which is not rebuilt here: every order answers unpaid.
 * Only a test's own call to setPaid may switch it to paid.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

public class MusicOrderInterface {

	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Orders option (0 ring-back tone, 1 full song, 2 vibrate ring) of contentId; true when paid. */
	public static boolean order(Context context, int option, String contentId) {
		return sPaid;
	}
}
