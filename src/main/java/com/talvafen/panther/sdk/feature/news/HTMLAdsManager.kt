package com.talvafen.panther.sdk.feature.news

object HTMLAdsManager {

    /** The HTML shown before the app starts, from the own-ads config. */
    internal var appStartEmbeddingAndroid: String? = null

    fun getAppStartEmbeddingAndroid(): String? = appStartEmbeddingAndroid
}
