/*
 * Converts EndpointUser to and from a JSON object whose one key, UserId, must be present and
 * non-null. Unknown keys are skipped on reading. A missing or null id ends reading with a
 * JsonDataException instead of producing a user.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EndpointUserJsonAdapter(moshi: Moshi) : JsonAdapter<EndpointUser>() {
    private val options: JsonReader.Options = JsonReader.Options.of("UserId")
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "userId")
    
    override fun fromJson(reader: JsonReader): EndpointUser {
        var userId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this@EndpointUserJsonAdapter.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    userId = this@EndpointUserJsonAdapter.stringAdapter.fromJson(reader)
                    // A JSON null fails at once, naming both the property and the JSON key in the
                    // message.
                    if (userId == null) {
                        throw Util.unexpectedNull("userId", "UserId", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Reached only when no UserId key appeared at all; if the key appeared twice, the last
        // non-null value is kept.
        if (userId == null) {
            throw Util.missingProperty("userId", "UserId", reader)
        }
        return EndpointUser(userId)
    }

    override fun toJson(writer: JsonWriter, value: EndpointUser?) {
        // Null users must be wrapped with nullSafe() before writing.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        writer.beginObject()
        writer.name("UserId")
        this@EndpointUserJsonAdapter.stringAdapter.toJson(writer, value.userId)
        writer.endObject()
    }

    override fun toString(): String {
        // 34 is the length of GeneratedJsonAdapter(EndpointUser): 21 + 12 + 1.
        return buildString(34) {
            append("GeneratedJsonAdapter(")
            append("EndpointUser")
            append(')')
        }
    }
}
