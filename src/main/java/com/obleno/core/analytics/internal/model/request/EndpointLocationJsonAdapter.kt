/*
 * Converts EndpointLocation to and from a JSON object with six capitalised keys, all optional and
 * all nullable. fromJson collects values into locals, then builds an EndpointLocation and
 * overwrites every field. toJson writes the six keys in a fixed order. One string adapter serves
 * the four text fields and one double adapter serves the two coordinates.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EndpointLocationJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointLocation>() {
    /**
     * Keys are in alphabetical order here; selectName returns the index, which the when branches
     * in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("City", "Country", "Latitude", "Longitude",
        "PostalCode", "Region")
    
    /**
     * Shared by City, Country, PostalCode and Region; the name "city" given here only labels
     * Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "city")
    
    /**
     * javaObjectType asks for the boxed Double, so a JSON null reads as null instead of failing.
     */
    private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter<Double?>(Double::class.javaObjectType,
        emptySet(), "latitude")
    
    override fun fromJson(reader: JsonReader): EndpointLocation {
        var city: String? = null
        var country: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var postalCode: String? = null
        var region: String? = null

        reader.beginObject()
        // A key seen twice keeps its last value; a key never seen leaves its local null.
        while (reader.hasNext()) {
            when (reader.selectName(this@EndpointLocationJsonAdapter.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    city = this@EndpointLocationJsonAdapter.stringAdapter.fromJson(reader)
                }
                1 -> {
                    country = this@EndpointLocationJsonAdapter.stringAdapter.fromJson(reader)
                }
                2 -> {
                    latitude = this@EndpointLocationJsonAdapter.doubleAdapter.fromJson(reader)
                }
                3 -> {
                    longitude = this@EndpointLocationJsonAdapter.doubleAdapter.fromJson(reader)
                }
                4 -> {
                    postalCode = this@EndpointLocationJsonAdapter.stringAdapter.fromJson(reader)
                }
                5 -> {
                    region = this@EndpointLocationJsonAdapter.stringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        // This runs EndpointLocation's init, which may fill fields from the device location. Keys
        // missing from the JSON are null, so none of the device's values stays in what was read.
        val result = EndpointLocation()
        result.city = city
        result.country = country
        result.latitude = latitude
        result.longitude = longitude
        result.postalCode = postalCode
        result.region = region
        return result
    }

    override fun toJson(writer: JsonWriter, value: EndpointLocation?) {
        // Nullable values must be wrapped with nullSafe() before writing; a null reaching here
        // throws.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("City")
        this@EndpointLocationJsonAdapter.stringAdapter.toJson(writer, value.city)
        writer.name("Country")
        this@EndpointLocationJsonAdapter.stringAdapter.toJson(writer, value.country)
        writer.name("Latitude")
        this@EndpointLocationJsonAdapter.doubleAdapter.toJson(writer, value.latitude)
        writer.name("Longitude")
        this@EndpointLocationJsonAdapter.doubleAdapter.toJson(writer, value.longitude)
        writer.name("PostalCode")
        this@EndpointLocationJsonAdapter.stringAdapter.toJson(writer, value.postalCode)
        writer.name("Region")
        this@EndpointLocationJsonAdapter.stringAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    override fun toString(): String {
        // 38 is the length of GeneratedJsonAdapter(EndpointLocation): 21 + 16 + 1.
        return buildString(38) {
            append("GeneratedJsonAdapter(")
            append("EndpointLocation")
            append(')')
        }
    }
}
