package com.talvafen.analytics.sdk

import com.rudderstack.android.sdk.core.RudderProperty

class BALAnalytics private constructor() {

    /** Sends the event with the model's properties to the client RudderstackAnalyticsManager made. */
    fun track(eventName: String, model: AnalyticsModel) {
        RudderstackAnalyticsManager.client?.track(eventName, RudderProperty().putValue(model.toProperties()))
    }

    companion object {
        private val instance = BALAnalytics()

        fun getInstance(): BALAnalytics = instance
    }
}
