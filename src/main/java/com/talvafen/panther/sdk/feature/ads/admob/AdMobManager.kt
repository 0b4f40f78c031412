package com.talvafen.panther.sdk.feature.ads.admob

import android.app.Activity
import com.google.android.gms.ads.appopen.AppOpenAd
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager

object AdMobManager {

    /** Loads the app open ad of the own-ads config's ad unit and shows it; [onDone] runs when it closes or none loads. */
    fun loadAppOpenAd(activity: Activity, onDone: () -> Unit) {
        AppOpenAd.load(activity, OwnAdsManager.admobAppStartAdUnitId, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) = ad.show(activity) { onDone() }

            override fun onAdFailedToLoad(error: String) = onDone()
        })
    }
}
