/*
 * Wraps an optional video model as an event's properties, nesting the video's own property map
 * under the key "video".
 */
package com.talvafen.panther.sdk.analytics.entities

import com.talvafen.analytics.sdk.AnalyticsModel

data class AnalyticsGenericModel(
    val video: AnalyticsVideoModel? = null,
) : AnalyticsModel {
    override fun toProperties(): Map<String, Any?> = mapOf("video" to video?.toProperties())
}
