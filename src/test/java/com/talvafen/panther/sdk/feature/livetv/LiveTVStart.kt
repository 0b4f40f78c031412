package com.talvafen.panther.sdk.feature.livetv

import android.app.Activity
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.rudderstack.android.sdk.core.RudderClient
import com.talvafen.analytics.sdk.RudderstackAnalyticsManager
import de.syvorix.R
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The start command (README, "LiveTVPlayerActivity"): starts the screen through startLiveTV with
 * -Dlivetv.url, -Dlivetv.id, -Dlivetv.label, runs the main looper for -Dlivetv.seconds, prints the
 * player, closes the screen and prints the analytics events sent.
 */
@RunWith(RobolectricTestRunner::class)
class LiveTVStart {
    @Test
    fun start() {
        RudderstackAnalyticsManager.initialize(RuntimeEnvironment.getApplication(), "livetv-start")
        val screen = launchLiveTV(
            System.getProperty("livetv.url"),
            Integer.getInteger("livetv.id", 0),
            System.getProperty("livetv.label", ""),
        )
        val player = playerOf(screen.get())
        repeat(Integer.getInteger("livetv.seconds", 3) * 10) { runLooper(100) }
        println("finishing at once: ${screen.get().isFinishing}")
        player?.let {
            val state = listOf("IDLE", "BUFFERING", "READY", "ENDED")[it.playbackState - 1]
            println("player: $state, position ${it.currentPosition} ms, playing ${it.isPlaying}, " +
                "manifest ${it.currentManifest?.javaClass?.simpleName}, error ${it.playerError}")
        }
        screen.get().findViewById<android.view.View>(R.id.closeButton).performClick()
        println("close button finishes: ${screen.get().isFinishing}")
        screen.pause().stop().destroy()
        RudderClient.getInstance().tracked.forEach { println("event ${it.key} ${it.value}") }
    }
}

/** Starts LiveTVPlayerActivity through startLiveTV from an activity, as Android does. */
internal fun launchLiveTV(url: String?, id: Int, label: String): ActivityController<LiveTVPlayerActivity> {
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    LiveTVPlayerActivity.startLiveTV(caller, url, id, label)
    return Robolectric.buildActivity(LiveTVPlayerActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
}

internal fun playerOf(screen: LiveTVPlayerActivity): Player? =
    screen.findViewById<StyledPlayerView>(R.id.videoView).player

/** Advances the main looper's clock by [ms] and gives the player's own threads as much real time. */
internal fun runLooper(ms: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    Thread.sleep(ms)
}
