package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Flurry Analytics' FlurryAgent (the served Flurry 13.x lacks these members): it
 * only logs the session calls; nothing is collected or sent.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}
}
