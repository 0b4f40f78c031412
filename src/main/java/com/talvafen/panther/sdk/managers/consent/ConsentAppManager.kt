package com.talvafen.panther.sdk.managers.consent

import android.app.Activity
import com.appodeal.consent.ConsentManager
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.feature.config.ConfigRepository

/** The user's ad consent, through Appodeal's consent manager. */
class ConsentAppManager private constructor() {

    /** Shows the consent form when consent is required, keeps the status, then runs [onDone]. */
    fun setupConsentForm(activity: Activity, onDone: () -> Unit) {
        ConsentManager.loadAndShowConsentFormIfRequired(activity) { status ->
            BALSharedPreferencesManager.getInstance().putString("consent_status", status.statusName)
            onDone()
        }
    }

    companion object {
        private val instance = ConsentAppManager()

        fun getInstance(): ConsentAppManager = instance

        /** Asks the consent provider whether the user's consent is required. */
        fun initProvider(activity: Activity) {
            ConsentManager.requestConsentInfoUpdate(activity, ConfigRepository.androidConfig.appodealAppKey)
        }
    }
}
