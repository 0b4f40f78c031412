package com.talvafen.analytics.sdk

import android.content.Context
import com.rudderstack.android.sdk.core.RudderClient

object RudderstackAnalyticsManager {

    /** The client made by [initialize]; events tracked before it are dropped. */
    internal var client: RudderClient? = null
        private set

    fun initialize(context: Context, writeKey: String) {
        client = RudderClient.getInstance(context, writeKey)
    }
}
