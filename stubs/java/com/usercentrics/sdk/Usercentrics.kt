// A stand-in for the Usercentrics consent SDK (not served): there is no consent service, so the
// banner shows nothing and answers with no user response.
package com.usercentrics.sdk

import android.content.Context

class BannerSettings

enum class PopupPosition { BOTTOM }

sealed class UsercentricsLayout {
    class Popup(val position: PopupPosition) : UsercentricsLayout()
}

class UsercentricsServiceConsent

class UsercentricsConsentUserResponse(
    val consents: List<UsercentricsServiceConsent>,
    val userInteraction: String,
    val controllerId: String,
)

class UsercentricsBanner(context: Context, bannerSettings: BannerSettings?) {
    fun showFirstLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) {
        callback(null)
    }
}
