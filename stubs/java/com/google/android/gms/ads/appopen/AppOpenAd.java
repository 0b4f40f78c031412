// A stand-in for Google's AdMob app-open ad (Play Services ads are not served): there is no ad
// server, so a load answers "no ad" on the main thread.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppOpenAd {

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad("no ad"));
    }

    /** Shows the ad; onDismissed runs once it is closed. */
    public void show(Activity activity, Runnable onDismissed) {
        onDismissed.run();
    }

    public abstract static class AppOpenAdLoadCallback {
        public abstract void onAdLoaded(AppOpenAd ad);

        public abstract void onAdFailedToLoad(String error);
    }
}
