package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Endpoint Object
 *
 * @property address Unique endpoint address or identifier
 * @property channelType Channel type CUSTOM
 * @property demographic Demographic Object
 * @property location Location object includes the user location
 * @property user User object
 */
@JsonClass(generateAdapter = true)
internal data class Endpoint(
    @Json(name = "Address")
    val address: String?,
    @Json(name = "User")
    val user: EndpointUser?,
    @Json(name = "Demographic")
    val demographic: EndpointDemographic?,
    @Json(name = "ChannelType")
    val channelType: String = "CUSTOM",
    @Json(name = "Location")
    val location: EndpointLocation?
)
