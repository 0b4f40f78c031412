// A stand-in for Appodeal's interstitial callbacks (the Appodeal SDK is not served).
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialClosed();

    void onInterstitialShowFailed();
}
