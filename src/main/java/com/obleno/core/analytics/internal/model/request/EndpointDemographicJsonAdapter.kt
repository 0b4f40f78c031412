/*
 * Reads and writes EndpointDemographic as a JSON object of seven string fields, sharing one String
 * adapter across all of them. fromJson records in a bit mask which fields appeared. When all seven
 * appeared, it calls the primary constructor. Otherwise it calls Kotlin's default-argument
 * constructor through reflection, so absent fields take their declared defaults. That constructor
 * is looked up once and cached in a volatile field, and toJson writes every field in the same key
 * order as the options.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("unused")
internal class EndpointDemographicJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointDemographic>() {
    /**
     * The position of each name here is the selectName result matched in fromJson, so this order
     * must match the when branches and the mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Make",
        "Model",
        "ModelVersion",
        "Timezone",
        "AppVersion",
        "Platform",
        "PlatformVersion",
    )

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "make")

    override fun fromJson(reader: JsonReader): EndpointDemographic {
        var make: String? = null
        var model: String? = null
        var modelVersion: String? = null
        var timeZone: String? = null
        var appVersion: String? = null
        var platform: String? = null
        var platformVersion: String? = null
        // Starts with all bits set, and each field read clears its own bit, so a set bit means the
        // field was absent. Bit i matches option index i, from bit 0 for Make to bit 6 for
        // PlatformVersion.
        var mask: Int = -1

        reader.beginObject()

        loop@ while (reader.hasNext()) {
            @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
            when (reader.selectName(options)) {
                0 -> {
                    make = stringAdapter.fromJson(reader)
                    // Clears bit 0. An explicit JSON null also clears the bit, so the field stays
                    // null instead of taking its default.
                    mask = mask and 4294967294L.toInt()
                }

                1 -> {
                    model = stringAdapter.fromJson(reader)
                    mask = mask and 4294967293L.toInt()
                }

                2 -> {
                    modelVersion = stringAdapter.fromJson(reader)
                    mask = mask and 4294967291L.toInt()
                }

                3 -> {
                    timeZone = stringAdapter.fromJson(reader)
                    mask = mask and 4294967287L.toInt()
                }

                4 -> {
                    appVersion = stringAdapter.fromJson(reader)
                    mask = mask and 4294967279L.toInt()
                }

                5 -> {
                    platform = stringAdapter.fromJson(reader)
                    mask = mask and 4294967263L.toInt()
                }

                6 -> {
                    platformVersion = stringAdapter.fromJson(reader)
                    mask = mask and 4294967231L.toInt()
                }

                -1 -> {
                    // Unknown names are skipped with their values rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // The mask equals this only when the low seven bits are all cleared, meaning every field
        // appeared. For example, JSON with only Make and Model leaves the mask at 0xFFFFFFFC, so
        // the else branch runs and the other five fields get their Build, TimeZone and AdSDK
        // defaults.
        return if (mask == 0xFFFFFF80.toInt() ) {
            EndpointDemographic(
                make = make,
                model = model,
                modelVersion = modelVersion,
                timeZone = timeZone,
                appVersion = appVersion,
                platform = platform,
                platformVersion = platformVersion
            )
        } else {
            // The lookup matches Kotlin's default-argument constructor: the seven values, then the
            // mask whose set bits select defaults, then a marker argument passed as null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EndpointDemographic> = this.constructorRef
                ?: EndpointDemographic::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            localConstructor.newInstance(
                make,
                model,
                modelVersion,
                timeZone,
                appVersion,
                platform,
                platformVersion,
                mask,
                null,
            )
        }
    }

    /**
     * The constructor is cached after the first lookup; concurrent first calls may each look it up
     * and store an equivalent result.
     */
    @Volatile
    private var constructorRef: Constructor<EndpointDemographic>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(")
        append("EndpointDemographic")
        append(')')
    }

    /**
     * A null value throws instead of being written as JSON null, and all seven keys are written
     * even when their values are null.
     */
    override fun toJson(writer: JsonWriter, value: EndpointDemographic?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Make")
        stringAdapter.toJson(writer, value.make)
        writer.name("Model")
        stringAdapter.toJson(writer, value.model)
        writer.name("ModelVersion")
        stringAdapter.toJson(writer, value.modelVersion)
        writer.name("Timezone")
        stringAdapter.toJson(writer, value.timeZone)
        writer.name("AppVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("Platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("PlatformVersion")
        stringAdapter.toJson(writer, value.platformVersion)
        writer.endObject()
    }
}
