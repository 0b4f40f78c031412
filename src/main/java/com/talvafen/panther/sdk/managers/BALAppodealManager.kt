package com.talvafen.panther.sdk.managers

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.RewardedVideoCallbacks

object BALAppodealManager {

    /**
     * Shows a loaded rewarded video and runs [action] once it closes (or fails to show); without
     * a loaded rewarded video [action] runs at once.
     */
    fun showRewardedVideoBeforeVideoStart(activity: Activity, action: () -> Unit) {
        if (!Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            action()
            return
        }
        Appodeal.setRewardedVideoCallbacks(object : RewardedVideoCallbacks {
            override fun onRewardedVideoClosed(finished: Boolean) = action()
            override fun onRewardedVideoShowFailed() = action()
        })
        Appodeal.show(activity, Appodeal.REWARDED_VIDEO)
    }
}
