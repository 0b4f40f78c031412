/*
 * Reads and writes Session as a JSON object with the keys Id, Duration, StartTimestamp and
 * StopTimestamp. fromJson reads the keys in any order and skips unknown ones. It records in an int
 * mask which optional fields were present. If all three were present it calls the plain
 * constructor; otherwise it calls a reflective constructor that takes the mask. toJson always
 * writes all four keys.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@SuppressWarnings("ALL")
class SessionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Session>() {
  /**
   * selectName returns the index of a name in this list, or -1 for an unknown name, so the when
   * branches depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Id", "Duration",
      "StartTimestamp", "StopTimestamp")

  private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val durationAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "duration")

  /**
   * Both timestamps are read and written through this adapter.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "startTimestamp")

  @Volatile
  private var constructorRef: Constructor<Session>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Session").append(')') }

  override fun fromJson(reader: JsonReader): Session {
    var id: String? = null
    var duration: Long? = null
    var startTimestamp: String? = null
    var stopTimestamp: String? = null
    // All bits start set. Reading field index n clears bit n, so a bit still set means the field
    // was absent.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for Id fails here. An absent Id fails later with missingProperty.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
        1 -> {
          duration = durationAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          startTimestamp = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          stopTimestamp = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 means bits 1 to 3 were cleared, so Duration, StartTimestamp and StopTimestamp
    // were all present.
    return if (mask == 0xfffffff1.toInt()) {
      Session(
          id = id ?: throw Util.missingProperty("id", "Id", reader),
          duration = duration,
          startTimestamp = startTimestamp,
          stopTimestamp = stopTimestamp
      )
    } else {
      // For example, if only Id and Duration arrive, the mask is 0xfffffffd. That differs from
      // 0xfffffff1, so this constructor receives the mask, and Session fills its defaults for the
      // two timestamps.
      val localConstructor: Constructor<Session> = this.constructorRef ?:
          Session::class.java.getDeclaredConstructor(String::class.java, Long::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "Id", reader),
          duration,
          startTimestamp,
          stopTimestamp,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Session?) {
    if (value == null) {
      // A null Session is rejected rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Id")
    idAdapter.toJson(writer, value.id)
    writer.name("Duration")
    durationAdapter.toJson(writer, value.duration)
    writer.name("StartTimestamp")
    stringAdapter.toJson(writer, value.startTimestamp)
    writer.name("StopTimestamp")
    stringAdapter.toJson(writer, value.stopTimestamp)
    writer.endObject()
  }
}
