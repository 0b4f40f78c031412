// A stand-in for Appodeal's rewarded video callbacks (the Appodeal SDK is not served).
package com.appodeal.ads;

public interface RewardedVideoCallbacks {
    void onRewardedVideoClosed(boolean finished);

    void onRewardedVideoShowFailed();
}
