package com.talvafen.panther.sdk.managers

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks
import com.appodeal.ads.RewardedVideoCallbacks
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.feature.config.ConfigRepository

object BALAppodealManager {

    /** The Appodeal ad type each SDK ad type shows as. */
    enum class AdsType(val appodealType: Int) { APPSTART(Appodeal.INTERSTITIAL) }

    /** Appodeal's ads show only when the SDK's config enables Appodeal. */
    fun isAdEnabled(): Boolean = BALPlayer.isAppodealEnabled()

    /** Initializes Appodeal with the config's app key; [onInitialized] runs once it is done. */
    fun init(activity: Activity, onInitialized: () -> Unit) {
        Appodeal.initialize(
            activity,
            ConfigRepository.androidConfig.appodealAppKey,
            Appodeal.INTERSTITIAL or Appodeal.REWARDED_VIDEO,
        ) { onInitialized() }
    }

    /**
     * Shows a loaded ad of the type at the placement and runs [onAdClosed] once it closes; with
     * ads disabled or none loaded (or when it fails to show) [onSkip] runs instead.
     */
    fun showAdsOrSkip(
        activity: Activity,
        placement: String,
        onAdClosed: () -> Unit,
        onSkip: () -> Unit,
        adsType: AdsType,
    ) {
        if (!isAdEnabled() || !Appodeal.isLoaded(adsType.appodealType)) {
            onSkip()
            return
        }
        Appodeal.setInterstitialCallbacks(object : InterstitialCallbacks {
            override fun onInterstitialClosed() = onAdClosed()
            override fun onInterstitialShowFailed() = onSkip()
        })
        Appodeal.show(activity, adsType.appodealType, placement)
    }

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
