/*
 * Holds a coarse location for an endpoint and, when constructed, tries to fill itself from the
 * device. If fine location permission is granted it takes the most accurate last known fix from
 * the enabled providers and stores its coordinates through limitToDecimals(1). It then
 * reverse-geocodes the fix into postal code, city, region and country. Every field is mutable, so
 * the JSON adapter can overwrite them after construction.
 */
package com.obleno.core.analytics.internal.model.request

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.ad.core.AdSDK
import com.ad.core.utils.common.PermissionUtils
import com.ad.core.utils.common.extension.limitToDecimals
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EndpointLocation {

    @Json(name = "Latitude")
    var latitude: Double? = null

    @Json(name = "Longitude")
    var longitude: Double? = null

    @Json(name = "PostalCode")
    var postalCode: String? = null

    @Json(name = "City")
    var city: String? = null

    @Json(name = "Region")
    var region: String? = null

    @Json(name = "Country")
    var country: String? = null

    init {
        // Any exception, such as from the system service or the geocoder, is swallowed; fields
        // assigned before the throw keep their values, so latitude and longitude can be set while
        // the address fields stay null.
        try {
            val context: Context? = AdSDK.getApplicationContext()
            if (context != null) {
                // 0 is PackageManager.PERMISSION_GRANTED; without the permission every field stays
                // null.
                if (PermissionUtils.checkSelfPermission(context,
                        "android.permission.ACCESS_FINE_LOCATION") == 0
                ) {
                    val locationManager: LocationManager?
                    val service = context.getSystemService(Context.LOCATION_SERVICE)
                    locationManager = if (service is LocationManager) service else null
                    locationManager?.let { it ->
                        var bestLocation: Location? = null
                        for (provider in it.getProviders(true)) {
                            val currentLocation = it.getLastKnownLocation(provider) ?: continue
                            // Location accuracy is a radius in metres, so the smaller value wins;
                            // on a tie the earlier provider is kept.
                            if (bestLocation == null || currentLocation.accuracy < bestLocation.accuracy) {
                                bestLocation = currentLocation
                            }
                        }

                        bestLocation?.let {
                            latitude = it.latitude.limitToDecimals(1)
                            longitude = it.longitude.limitToDecimals(1)

                            val geoCoder = Geocoder(context)
                            // The geocoder gets the unlimited coordinates; at most one address is
                            // asked for and only the first is read, so an empty or null list
                            // leaves the four text fields null.
                            val addresses: List<Address>? = geoCoder.getFromLocation(it.latitude, it.longitude, 1)

                            postalCode = addresses?.firstOrNull()?.postalCode
                            city = addresses?.firstOrNull()?.locality
                            region = addresses?.firstOrNull()?.adminArea
                            country = addresses?.firstOrNull()?.countryCode
                        }
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }
}
