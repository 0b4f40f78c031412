// A stand-in for Appodeal's consent manager (the Appodeal SDK is not served): there is no consent
// server, so an update finds consent not required and no consent form is ever shown.
package com.appodeal.consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentManager {
    private static ConsentStatus status = ConsentStatus.Unknown;

    private ConsentManager() {
    }

    public static void requestConsentInfoUpdate(Context context, String appKey) {
        status = ConsentStatus.NotRequired;
    }

    /** Shows the form when consent is required; the listener gets the status once it is closed. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentFormListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(status));
    }

    public interface ConsentFormListener {
        void onConsentFormDismissed(ConsentStatus status);
    }
}
