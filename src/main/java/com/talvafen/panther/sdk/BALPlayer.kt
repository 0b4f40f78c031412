package com.talvafen.panther.sdk

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.feature.config.ConfigRepository

/** The SDK's entry points and settings; what the backend decides comes from its config. */
object BALPlayer {

    /** The application context, handed over by BALInitProvider when the app starts. */
    internal lateinit var context: Context
        private set

    /** The SDK backend's base URL: the bal_base_url resource unless the host sets another. */
    lateinit var baseUrl: String

    private var deeplinkURL: String? = null

    internal fun init(context: Context) {
        this.context = context.applicationContext
        baseUrl = context.getString(R.string.bal_base_url)
        BALSharedPreferencesManager.init(this.context)
    }

    /** The language the user chose for the SDK; null keeps the device's. */
    fun getLanguageCode(): String? = BALSharedPreferencesManager.getInstance().getString("language_code")

    fun prepareBALSDK() {
        val preferences = BALSharedPreferencesManager.getInstance()
        // The SDK's first start on this install is the first app session; every later one is not.
        preferences.putBoolean("firstAppSession", !preferences.contains("firstAppSession"))
    }

    fun getOnboardingItems(): List<*> = ConfigRepository.androidConfig.onboardingItems

    fun getRudderStackWriteKey(): String? = ConfigRepository.androidConfig.rudderStackWriteKey

    fun isAppodealEnabled(): Boolean = ConfigRepository.androidConfig.appodealEnabled

    fun storeDeeplinkURL(url: String) {
        deeplinkURL = url
    }

    /**
     * Starts the app's launcher screen, handing it the stored deep link (which is used up), so the
     * link is read where it is used.
     */
    fun startBALSDK(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        deeplinkURL?.let { intent.data = Uri.parse(it) }
        deeplinkURL = null
        activity.startActivity(intent)
    }
}
