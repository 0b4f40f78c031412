package com.talvafen.panther.sdk.feature.config

/** The "android" part of the SDK's config; every key may be missing. */
class AndroidConfig(json: Map<*, *> = emptyMap<String, Any>()) {
    /** Versions of the app below this one must update. */
    val minVersion = (json["minVersion"] as? Number)?.toLong() ?: 0L
    /** The backend asks the app to drop what it keeps from earlier configs. */
    val flush = json["flush"] == true
    val updateDialog = (json["updateDialog"] as? Map<*, *>)?.let { UpdateDialog(it) }
    val appodealEnabled = json["appodealEnabled"] == true
    val appodealAppKey = json["appodealAppKey"] as? String ?: ""
    val rudderStackWriteKey = json["rudderStackWriteKey"] as? String
    val onboardingItems = json["onboardingItems"] as? List<*> ?: emptyList<Any>()
}

class UpdateDialog(json: Map<*, *>) {
    val title = json["title"] as? String
    val message = json["message"] as? String
    val forceUpdate = json["forceUpdate"] as? Boolean
}
