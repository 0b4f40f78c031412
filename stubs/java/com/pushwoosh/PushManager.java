package com.pushwoosh;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Pushwoosh's PushManager (the served one needs Play Services and calls Pushwoosh's
 * public server). This host has no push service: registering goes nowhere, and push messages
 * reach the app only as the broadcasts its receivers are registered for.
 */
public class PushManager {

	private static PushManager sInstance;

	public static synchronized PushManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PushManager();
		return sInstance;
	}

	public void onStartup(Context context) {
		Log.i("PushManager", "started for " + context.getPackageName());
	}

	public void registerForPushNotifications() {
		Log.i("PushManager", "no push service on this host: not registered");
	}
}
