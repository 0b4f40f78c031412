/*
 * Converts Event objects to and from Moshi JSON objects keyed by capitalised names. fromJson reads
 * each key into a local and tracks, in a bit mask, which of the eight optional properties
 * appeared. It then builds the Event with the plain constructor or with a cached constructor that
 * fills in defaults. toJson writes all ten keys in a fixed order through the same member adapters.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
  /**
   * The position of each name here is the index selectName returns, so branches 0 to 9 in fromJson
   * depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("EventType", "Attributes",
      "Metrics", "Timestamp", "ClientSdkVersion", "AppPackageName", "AppTitle", "AppVersionCode",
      "SdkName", "Session")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventType")

  private val mapAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
      "attributes")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "clientSdkVersion")

  private val sessionAdapter: JsonAdapter<Session?> = moshi.adapter(Session::class.java,
      emptySet(), "session")

  @Volatile
  private var constructorRef: Constructor<Event>? = null

  override fun fromJson(reader: JsonReader): Event {
    reader.beginObject()
    // The mask starts with all bits set, and bit n stands for constructor parameter n. Reading an
    // optional key clears its bit, while bits 0 and 3, for the required properties, stay set.
    var mask0 = -1
    var eventType: String? = null
    var attributes: Map<String, Any>? = null
    var metrics: Map<String, Any>? = null
    var timestamp: String? = null
    var clientSdkVersion: String? = null
    var appPackageName: String? = null
    var appTitle: String? = null
    var appVersionCode: String? = null
    var sdkName: String? = null
    var session: Session? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here, while an absent key fails only
        // after the object ends. A repeated key overwrites the earlier value.
        0 -> eventType = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("eventType", "EventType", reader)
        1 -> {
          attributes = mapAdapter.fromJson(reader)
          // Clearing the bit marks the key as seen even when its value is null; null is then
          // passed, just as the default would be.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          metrics = mapAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> timestamp = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("timestamp", "Timestamp", reader)
        4 -> {
          clientSdkVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          appPackageName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          appTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          appVersionCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          sdkName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          session = sessionAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All optional properties present: call the primary constructor directly.
    return if (mask0 == 0xfffffc09.toInt()) {
      Event(eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
          attributes, metrics, timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
          clientSdkVersion, appPackageName, appTitle, appVersionCode,
          sdkName, session)
    } else {
      // Looks up the synthetic Kotlin constructor that takes the ten properties plus an Int mask
      // and a marker, in that order. Set bits in the mask tell it to use the declared defaults.
      val localConstructor: Constructor<Event> = this.constructorRef ?:
          Event::class.java.getDeclaredConstructor(String::class.java, Map::class.java, Map::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Session::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
      // Example: an object with only EventType, Timestamp and Attributes clears just bit 1, so
      // mask0 is 0xfffffffd, not 0xfffffc09. This path then gives Metrics through Session their
      // null defaults.
      localConstructor.newInstance(
      eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
      attributes,
      metrics,
      timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
      clientSdkVersion,
      appPackageName,
      appTitle,
      appVersionCode,
      sdkName,
      session,
      mask0,
      null
      )
    }
  }

  /**
   * Every key is written in this fixed order, even when its value is null.
   */
  override fun toJson(writer: JsonWriter, value: Event?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("EventType")
    stringAdapter.toJson(writer, value.eventType)
    writer.name("Attributes")
    mapAdapter.toJson(writer, value.attributes)
    writer.name("Metrics")
    mapAdapter.toJson(writer, value.metrics)
    writer.name("Timestamp")
    stringAdapter.toJson(writer, value.timestamp)
    writer.name("ClientSdkVersion")
    nullableStringAdapter.toJson(writer, value.clientSdkVersion)
    writer.name("AppPackageName")
    nullableStringAdapter.toJson(writer, value.appPackageName)
    writer.name("AppTitle")
    nullableStringAdapter.toJson(writer, value.appTitle)
    writer.name("AppVersionCode")
    nullableStringAdapter.toJson(writer, value.appVersionCode)
    writer.name("SdkName")
    nullableStringAdapter.toJson(writer, value.sdkName)
    writer.name("Session")
    sessionAdapter.toJson(writer, value.session)
    writer.endObject()
  }

  /**
   * 27 is exactly the length of the built text, GeneratedJsonAdapter(Event).
   */
  override fun toString(): String = buildString(27) {
    append("GeneratedJsonAdapter(").append("Event").append(')')
  }
}
