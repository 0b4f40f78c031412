// A stand-in for the Appodeal ads SDK (not served): no ad network, so no ad is ever loaded
// unless a test's own call to loadForTest loads one; showing such an ad closes it at once.
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;

    private static int loaded;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;

    private Appodeal() {
    }

    /** Stand-in only: marks ads of these types as loaded. */
    public static void loadForTest(int adTypes) {
        loaded |= adTypes;
    }

    /** There is no ad network to reach, so initializing finishes at once and without errors. */
    public static void initialize(Activity activity, String appKey, int adTypes,
            ApplicationInitializationCallback callback) {
        callback.onInitializationFinished(java.util.Collections.emptyList());
    }

    public static boolean isLoaded(int adTypes) {
        return (loaded & adTypes) != 0;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /** Placements are settings of the ad network, which the stand-in has not: as show(activity, adTypes). */
    public static boolean show(Activity activity, int adTypes, String placement) {
        return show(activity, adTypes);
    }

    /** Shows (and uses up) a loaded ad of the type; false when none is loaded. */
    public static boolean show(Activity activity, int adTypes) {
        if (!isLoaded(adTypes)) {
            return false;
        }
        loaded &= ~adTypes;
        if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
        if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialClosed();
        }
        return true;
    }
}
