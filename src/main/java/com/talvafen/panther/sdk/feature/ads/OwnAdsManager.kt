package com.talvafen.panther.sdk.feature.ads

import com.talvafen.panther.sdk.feature.news.HTMLAdsManager
import com.talvafen.panther.sdk.network.BALApi

/** The app start ads the own-ads config sets up. */
object OwnAdsManager {

    enum class AppStartAdsType { REVIVE, ADMOB }

    private var appStartAdsType = AppStartAdsType.ADMOB
    private var admobFallback = false
    private var admobAppStartEligible = false

    internal var admobAppStartAdUnitId = ""
        private set

    /** The HTML of the revive ad last fetched for the app start; null for none. */
    internal var reviveAdForAppStart: String? = null
        private set

    /** Loads the own-ads config; without one every setting is back at its default. */
    internal fun loadConfig(onDone: () -> Unit) {
        BALApi.get("own-ads") { json ->
            val config = json.orEmpty()
            appStartAdsType = if (config["appStartAdsType"] == "REVIVE") AppStartAdsType.REVIVE else AppStartAdsType.ADMOB
            admobFallback = config["admobFallback"] == true
            admobAppStartEligible = config["admobAppStartEligible"] == true
            admobAppStartAdUnitId = config["admobAppStartAdUnitId"] as? String ?: ""
            HTMLAdsManager.appStartEmbeddingAndroid = config["appStartEmbeddingAndroid"] as? String
            onDone()
        }
    }

    fun getAppStartAdsType(): AppStartAdsType = appStartAdsType

    fun setAppStartAdsType(type: AppStartAdsType) {
        appStartAdsType = type
    }

    /** Fetches the revive ad for the app start; [onResult] gets its HTML, or null when there is none. */
    fun getReviveAdsForAppStart(onResult: (String?) -> Unit) {
        BALApi.get("revive") { json ->
            reviveAdForAppStart = json?.get("html") as? String
            onResult(reviveAdForAppStart)
        }
    }

    fun isAdmobAppStartAdsEligible(): Boolean = admobAppStartEligible

    /** AdMob is the fallback when no revive ad comes. */
    fun isAdmobFallbackExist(): Boolean = admobFallback
}
