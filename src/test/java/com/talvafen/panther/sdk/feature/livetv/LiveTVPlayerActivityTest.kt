/*
 * Plays media from a local HttpServer in LiveTVPlayerActivity under Robolectric and checks the
 * player, the close button and the analytics events the screen sends. Paths ending in .m3u8 get a
 * one-segment HLS playlist and every other path gets the AAC bytes, so the playlist's seg.aac
 * resolves to them. Each test starts with no tracked events, and awaitReady drives the looper
 * until the player is ready.
 */
package com.talvafen.panther.sdk.feature.livetv

import android.content.pm.ActivityInfo
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.rudderstack.android.sdk.core.RudderClient
import com.sun.net.httpserver.HttpServer
import com.talvafen.analytics.sdk.RudderstackAnalyticsManager
import de.syvorix.R
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveTVPlayerActivityTest {
    /**
     * Port 0 binds any free port, and base reads the bound port each time it is used.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun serveMedia() {
        // 100 s of AAC frames (ADTS headers, empty payloads: read, never decoded here) and an HLS
        // playlist of them
        val aac = (byteArrayOf(-1, -15, 108, 64, 2, -1, -4) + ByteArray(16)).let { f -> ByteArray(f.size * 800) { f[it % f.size] } }
        // The segment's 102.4 s round to 102, within the target duration of 103, and ENDLIST marks
        // the playlist as complete.
        val m3u8 = "#EXTM3U\n#EXT-X-TARGETDURATION:103\n#EXTINF:102.4,\nseg.aac\n#EXT-X-ENDLIST\n".toByteArray()
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith(".m3u8")) m3u8 else aac
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        RudderstackAnalyticsManager.initialize(RuntimeEnvironment.getApplication(), "test")
        // Clearing here keeps events from setup or earlier tests out of each test's checks.
        RudderClient.getInstance().tracked.clear()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun events() = RudderClient.getInstance().tracked.map { it.key }

    private fun awaitReady(player: Player) {
        // Up to 100 rounds of 50 ms, about 5 s, after which the state must be READY.
        repeat(100) { if (player.playbackState != Player.STATE_READY) runLooper(50) }
        assertEquals(Player.STATE_READY, player.playbackState)
    }

    @Test
    fun startLiveTvPlaysTheUrlUntilTheCloseButton() {
        val screen = launchLiveTV("$base/live.m3u8", 7, "News")
        val player = playerOf(screen.get())!!

        awaitReady(player)
        assertTrue(player.isPlaying)
        assertTrue(player.currentManifest is HlsManifest)
        // single also checks that the open event is the only one so far.
        val open = RudderClient.getInstance().tracked.single()
        assertEquals("video_player_open", open.key)
        assertEquals(mapOf("video" to mapOf("contentId" to 7, "contentUrl" to "$base/live.m3u8", "contentTitle" to "News")),
            open.value.map)

        screen.get().findViewById<android.view.View>(R.id.closeButton).performClick()
        assertTrue(screen.get().isFinishing)
        // After destroy the player is IDLE and the requested orientation is portrait.
        screen.pause().stop().destroy()
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.get().requestedOrientation)
    }

    @Test
    fun withoutUrlTheScreenClosesAtOnce() {
        val screen = launchLiveTV(null, 7, "News")

        assertTrue(screen.get().isFinishing)
        // Without a url no player is ever attached to the view.
        assertNull(playerOf(screen.get()))
    }

    @Test
    fun urlWithoutM3uIsPlayedAsProgressive() {
        val player = playerOf(launchLiveTV("$base/seg.aac", 7, "News").get())!!

        awaitReady(player)
        // A url without m3u8 plays as a plain file, so there is no manifest.
        assertNull(player.currentManifest)
    }

    @Test
    fun openEventOnlyWithLabelCloseEventOnEveryPause() {
        val screen = launchLiveTV("$base/seg.aac", 7, "")
        // An empty label sends no open event, yet pause still sends close.
        assertEquals(emptyList<String>(), events())

        screen.pause()
        assertEquals(listOf("video_player_close"), events())
    }

    @Test
    fun pauseStopsAndResumeRestartsPlayback() {
        val screen = launchLiveTV("$base/live.m3u8", 7, "News")
        val player = playerOf(screen.get())!!
        awaitReady(player)

        screen.pause()
        assertEquals(false, player.playWhenReady)
        screen.resume()
        assertTrue(player.isPlaying)
        // Each pause sends close and each resume sends open again.
        assertEquals(listOf("video_player_open", "video_player_close", "video_player_open"), events())
    }
}
