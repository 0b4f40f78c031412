/*
 * Converts Endpoint objects to and from JSON objects with capitalised keys, handing each field to
 * a Moshi adapter obtained once in the constructor. fromJson reads keys in any order, skips
 * unknown ones and tracks in an int mask whether ChannelType arrived. That mask decides between
 * calling Endpoint's constructor directly and calling, by reflection, the constructor that takes a
 * mask and a marker. toJson writes all five keys in a fixed order. The only state kept between
 * calls is the cached reflective constructor.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class EndpointJsonAdapter(moshi: Moshi) : JsonAdapter<Endpoint>() {
    /**
     * selectName returns the position of a key in this list, so this order must match the when
     * branches in fromJson; a key not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Address", "User", "Demographic", "ChannelType",
        "Location")
    
    private val addressAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "address")
    
    private val userAdapter: JsonAdapter<EndpointUser?> = moshi.adapter<EndpointUser?>(EndpointUser::class.java,
        emptySet(), "user")
    
    private val demographicAdapter: JsonAdapter<EndpointDemographic?> =
        moshi.adapter<EndpointDemographic?>(EndpointDemographic::class.java, emptySet(), "demographic")
    
    private val channelTypeAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "channelType")
    
    private val locationAdapter: JsonAdapter<EndpointLocation?> = moshi.adapter<EndpointLocation?>(EndpointLocation::class.java,
        emptySet(), "location")
    
    @Volatile
    private var constructorRef: Constructor<Endpoint>? = null

    override fun fromJson(reader: JsonReader): Endpoint {
        var address: String? = null
        var user: EndpointUser? = null
        var demographic: EndpointDemographic? = null
        var channelType: String? = null
        var location: EndpointLocation? = null

        // Starts with every bit set (-1); bit 3 (0x8) stands for channelType, the fourth
        // constructor parameter, and is cleared once that key is read.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this@EndpointJsonAdapter.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                // Address, User, Demographic and Location are nullable and not tracked in the
                // mask, so an absent key and a JSON null both pass null.
                0 -> address = this@EndpointJsonAdapter.addressAdapter.fromJson(reader)
                1 -> user = this@EndpointJsonAdapter.userAdapter.fromJson(reader)
                2 -> demographic = this@EndpointJsonAdapter.demographicAdapter.fromJson(reader)
                3 -> {
                    channelType = this@EndpointJsonAdapter.channelTypeAdapter.fromJson(reader)
                    // A JSON null for ChannelType fails here with a JsonDataException instead of
                    // reaching the non-null constructor parameter.
                    if (channelType == null) {
                        throw Util.unexpectedNull("channelType", "ChannelType", reader)
                    }
                    // Clearing bit 3: -1 is 0xFFFFFFFF, and 0xFFFFFFFF and 0xFFFFFFF7 gives
                    // 0xFFFFFFF7, the value tested after the loop.
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> location = this@EndpointJsonAdapter.locationAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Equality holds only when ChannelType was read; when it was absent the mask stays -1 and
        // channelType is still null, so the masked constructor runs, where Kotlin replaces each
        // parameter that declares a default and whose bit is set with that default.
        if (mask == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Endpoint(address, user, demographic, channelType as String, location)
        } else {
            // Reads the volatile field once into a local so the null check and the call use the
            // same value.
            val localConstructor: Constructor<Endpoint>? = this.constructorRef
            if (localConstructor == null) {
                val constructor =
                    Endpoint::class.java.getDeclaredConstructor(String::class.java, EndpointUser::class.java, EndpointDemographic::class.java, String::class.java, EndpointLocation::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
                return constructor.newInstance(address, user, demographic, channelType, location, mask, null)
            } else {
                return localConstructor.newInstance(address, user, demographic, channelType, location, mask, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: Endpoint?) {
        // Nullable Endpoint values have to go through nullSafe(); a null reaching here throws.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("Address")
        this@EndpointJsonAdapter.addressAdapter.toJson(writer, value.address)
        writer.name("User")
        this@EndpointJsonAdapter.userAdapter.toJson(writer, value.user)
        writer.name("Demographic")
        this@EndpointJsonAdapter.demographicAdapter.toJson(writer, value.demographic)
        writer.name("ChannelType")
        this@EndpointJsonAdapter.channelTypeAdapter.toJson(writer, value.channelType)
        writer.name("Location")
        this@EndpointJsonAdapter.locationAdapter.toJson(writer, value.location)
        writer.endObject()
    }

    override fun toString(): String {
        // 30 is the exact length of GeneratedJsonAdapter(Endpoint): 21 + 8 + 1.
        return buildString(30) {
            append("GeneratedJsonAdapter(")
            append("Endpoint")
            append(')')
        }
    }
}
