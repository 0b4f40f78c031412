package com.talvafen.analytics.sdk

/** What an analytics event carries, handed to the analytics client as its properties. */
interface AnalyticsModel {
    fun toProperties(): Map<String, Any?>
}
