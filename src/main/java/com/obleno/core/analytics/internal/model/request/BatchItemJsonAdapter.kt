/*
 * Converts BatchItem to and from a JSON object whose single key "BatchItem" holds a map of
 * EventsBatch values. The map itself is handled by an adapter obtained from the Moshi instance.
 * fromJson requires that key and fails if it is missing or null, and toJson always writes it.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * [JsonAdapter] for [BatchItem].
 */
internal class BatchItemJsonAdapter(moshi: Moshi) : JsonAdapter<BatchItem>() {
    /**
     * selectName returns 0 for "BatchItem" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("BatchItem")

    private val eventsBatchMapAdapter: JsonAdapter<Map<String, EventsBatch>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                EventsBatch::class.java
            ), emptySet(), "eventsBatchMap"
        )

    /**
     * If the key appears more than once, the last value read wins.
     */
    override fun fromJson(reader: JsonReader): BatchItem {
        var eventsBatchMap: Map<String, EventsBatch>? = null

        reader.beginObject()

        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for the key is rejected here rather than stored.
                    eventsBatchMap =
                        eventsBatchMapAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "eventsBatchMap",
                                "BatchItem",
                                reader
                            )
                }
                -1 -> {
                    // Other keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Reached when the object had no "BatchItem" key; for example, {} throws here after the
        // object is closed.
        if(eventsBatchMap==null) {
            throw Util.missingProperty("eventsBatchMap", "BatchItem", reader)
        }

        return BatchItem(eventsBatchMap)
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(")
        append("BatchItem")
        append(")")
    }

    /**
     * A null value throws rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: BatchItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("BatchItem")
        eventsBatchMapAdapter.toJson(writer, value.eventsBatchMap)
        writer.endObject()
    }
}
