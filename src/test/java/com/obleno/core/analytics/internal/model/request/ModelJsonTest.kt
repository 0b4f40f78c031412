/*
 * Checks the Moshi adapters of Event, Session and EndpointUser against JSON with capitalized keys.
 * It covers round trips, optional keys that may be absent, and unknown keys that are skipped. It
 * also covers required keys whose absence or null fails with a JsonDataException naming the key,
 * which assertFails checks.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ModelJsonTest {

    private val moshi = Moshi.Builder().build()
    private val events = moshi.adapter(Event::class.java)
    private val sessions = moshi.adapter(Session::class.java)
    private val users = moshi.adapter(EndpointUser::class.java)

    @Test
    fun eventWithSessionIsReadThenWrittenThroughMoshi() {
        val json = """{"EventType":"play","Timestamp":"2026-12-17T10:00:00Z","Attributes":{"station":"1"},""" +
            """"Session":{"Id":"s1","Duration":42}}"""

        val event = events.fromJson(json)!!

        assertTrue(events.toString().contains("Event"))
        assertEquals("play", event.eventType)
        assertEquals(mapOf("station" to "1"), event.attributes)
        assertEquals(Session("s1", 42L), event.session)
        // The written order follows the adapter, not the input (Attributes before Timestamp), and
        // optional properties that are null are left out.
        assertEquals(
            """{"EventType":"play","Attributes":{"station":"1"},"Timestamp":"2026-12-17T10:00:00Z",""" +
                """"Session":{"Id":"s1","Duration":42}}""",
            events.toJson(event)
        )
        assertEquals(event, events.fromJson(events.toJson(event)))
    }

    @Test
    fun everyOptionalKeyPresentOrSomeAbsent() {
        val full = events.fromJson(
            """{"EventType":"e","Attributes":{},"Metrics":{"m":1.0},"Timestamp":"t","ClientSdkVersion":"1",""" +
                """"AppPackageName":"p","AppTitle":"a","AppVersionCode":"25","SdkName":"s","Session":null}"""
        )!!
        // Arguments follow the constructor order, and an explicit null Session reads as null.
        assertEquals(Event("e", emptyMap(), mapOf("m" to 1.0), "t", "1", "p", "a", "25", "s", null), full)

        val some = events.fromJson("""{"Timestamp":"t","EventType":"e","AppTitle":"a"}""")!!
        // Key order in the input does not matter, and absent optional keys take the constructor
        // defaults.
        assertEquals(Event(eventType = "e", timestamp = "t", appTitle = "a"), some)

        assertEquals(Session("i", 1L, "a", "b"),
            sessions.fromJson("""{"Id":"i","Duration":1,"StartTimestamp":"a","StopTimestamp":"b"}"""))
        // Duration and StartTimestamp may both be missing.
        assertEquals(Session("i", stopTimestamp = "b"), sessions.fromJson("""{"Id":"i","StopTimestamp":"b"}"""))
    }

    @Test
    fun missingOrNullRequiredKeyFailsNamingIt() {
        assertFails("EventType") { events.fromJson("""{"Timestamp":"t"}""") }
        // An explicit null fails the same way as a missing key.
        assertFails("EventType") { events.fromJson("""{"EventType":null,"Timestamp":"t"}""") }
        assertFails("Timestamp") { events.fromJson("""{"EventType":"e"}""") }
        assertFails("Timestamp") { events.fromJson("""{"EventType":"e","Timestamp":null}""") }
        assertFails("Id") { sessions.fromJson("""{"Duration":1}""") }
        assertFails("Id") { sessions.fromJson("""{"Id":null}""") }
        assertFails("UserId") { users.fromJson("""{}""") }
        assertFails("UserId") { users.fromJson("""{"UserId":null}""") }
    }

    @Test
    fun unknownKeysAreSkippedAndUserIsWritten() {
        // The nested value under X is skipped whole, arrays and objects included.
        val event = events.fromJson("""{"X":{"deep":[1,{"y":2}]},"EventType":"e","Timestamp":"t","Y":3}""")!!
        assertEquals(Event(eventType = "e", timestamp = "t"), event)
        assertNull(event.session)
        assertEquals(EndpointUser("u"), users.fromJson("""{"Other":true,"UserId":"u"}"""))
        assertEquals("""{"UserId":"u"}""", users.toJson(EndpointUser("u")))
        assertEquals(Session("i"), sessions.fromJson("""{"Id":"i","Unknown":"x"}"""))
    }

    private fun assertFails(jsonName: String, block: () -> Unit) {
        try {
            block()
            // fail throws an AssertionError, which the catch below does not take, so a block that
            // parses without error fails the test.
            fail("expected a failure naming $jsonName")
        } catch (e: JsonDataException) {
            // The key must appear in single quotes, such as 'Id' for a Session without one.
            assertTrue(e.message, e.message!!.contains("'$jsonName'"))
        }
    }
}
