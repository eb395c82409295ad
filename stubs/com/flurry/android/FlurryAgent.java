/*
 * Stand-in for the Flurry analytics SDK, which no package registry serves. It only lets the
 * app's session calls run: nothing is recorded or sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
