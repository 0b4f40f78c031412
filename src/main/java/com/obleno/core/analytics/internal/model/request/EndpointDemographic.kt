package com.obleno.core.analytics.internal.model.request

import android.os.Build
import com.ad.core.AdSDK
import com.obleno.common.Utils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.TimeZone

/**
 * Demographic Object
 * Specifies demographic information about the endpoint, such as the application's platform, make, model, timezone, and version
 *
 * @property appVersion The current version of the app
 * @property make The manufacturer of the endpoint
 * @property model The model type of the endpoint.
 * @property modelVersion The model version of the endpoint
 * @property platform The platform of the endpoint
 * @property platformVersion The version of the user operating system on the endpoint
 * @property timeZone The timezone of the endpoint, specified as a tz database name value
 */
@JsonClass(generateAdapter = true)
internal data class EndpointDemographic(
    @Json(name = "Make")
    val make: String? = Build.MANUFACTURER,
    @Json(name = "Model")
    val model: String? = Build.MODEL,
    @Json(name = "ModelVersion")
    val modelVersion: String? = Build.PRODUCT,
    @Json(name = "Timezone")
    val timeZone: String? = TimeZone.getDefault().getID(),
    @Json(name = "AppVersion")
    val appVersion: String? = AdSDK.applicationContext?.let {
        /**
         * appVersion stays null when AdSDK.applicationContext is null. All of these defaults are
         * read from the device when the object is constructed. Only an absent JSON field falls
         * back to them; an explicit JSON null is kept.
         */
        Utils.getPackageVersionName(
            it
        )
    },
    @Json(name = "Platform")
    val platform: String? = "Android",
    @Json(name = "PlatformVersion")
    val platformVersion: String? = Build.VERSION.SDK_INT.toString(),
)
