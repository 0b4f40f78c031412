/*
 * Converts EventsBatch objects to and from JSON with Moshi. It hands the Endpoint value and the
 * map of Event values to adapters obtained from the given Moshi, and both keys are required when
 * reading.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventsBatchJsonAdapter(moshi: Moshi) : JsonAdapter<EventsBatch>() {
  /**
   * Index 0 is Endpoint and 1 is Events, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Endpoint", "Events")

  private val endpointAdapter: JsonAdapter<Endpoint> = moshi.adapter(Endpoint::class.java,
      emptySet(), "endpoint")

  private val eventsAdapter: JsonAdapter<Map<String, Event>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Event::class.java), emptySet(),
      "events")

  /**
   * Unlike the Event adapter, this needs no bit mask or reflective constructor, because neither
   * property has a default.
   */
  override fun fromJson(reader: JsonReader): EventsBatch {
    var endpoint: Endpoint? = null
    var events: Map<String, Event>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for either key throws at once; a missing key throws only after
        // endObject, during the construction below.
        0 -> endpoint = endpointAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("endpoint", "Endpoint", reader)
        1 -> events = eventsAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("events", "Events", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EventsBatch(endpoint ?: throw Util.missingProperty("endpoint", "Endpoint", reader),
        events ?: throw Util.missingProperty("events", "Events", reader))
  }

  override fun toJson(writer: JsonWriter, value: EventsBatch?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Endpoint")
    endpointAdapter.toJson(writer, value.endpoint)
    writer.name("Events")
    eventsAdapter.toJson(writer, value.events)
    writer.endObject()
  }

  /**
   * 33 matches the length of GeneratedJsonAdapter(EventsBatch).
   */
  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("EventsBatch").append(')')
  }
}
