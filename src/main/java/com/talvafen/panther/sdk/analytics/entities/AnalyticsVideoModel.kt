/*
 * Describes a video for analytics events as a map of its id, URL and title; null fields stay in
 * the map as null values rather than as missing keys.
 */
package com.talvafen.panther.sdk.analytics.entities

import com.talvafen.analytics.sdk.AnalyticsModel

data class AnalyticsVideoModel(
    val contentId: Int? = null,
    val contentUrl: String? = null,
    val contentTitle: String? = null,
) : AnalyticsModel {
    override fun toProperties(): Map<String, Any?> =
        mapOf("contentId" to contentId, "contentUrl" to contentUrl, "contentTitle" to contentTitle)
}
