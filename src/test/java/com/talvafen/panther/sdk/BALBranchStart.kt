/*
 * Runs the full start flow once against the backend files in stubs/backend and prints what
 * happened instead of asserting. It prints the requests, any dialog, whether the activity finishes
 * and each screen started after it.
 */
package com.talvafen.panther.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.SdkBackend
import java.nio.file.Paths

/**
 * The start command (README): the backend stand-in serves stubs/backend on the SDK's default base
 * URL, BALBranchActivity starts as Android starts it (with the VIEW deep link -Dbal.deeplink, if
 * given), startBALPlayer() runs until the flow settles, and what happened is printed.
 */
@RunWith(RobolectricTestRunner::class)
class BALBranchStart {

    @Test
    fun start() {
        startSdk()
        // The port is fixed rather than picked, and stubs/backend is resolved against the working
        // directory; use closes the backend even when the block throws.
        SdkBackend(Paths.get("stubs/backend"), 8731).use { backend ->
            val intent = Intent(RuntimeEnvironment.getApplication(), BALBranchActivity::class.java)
            // An empty bal.deeplink counts as none, so the intent stays a plain start.
            System.getProperty("bal.deeplink")?.takeIf { it.isNotEmpty() }?.let {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(it)
            }
            val activity = Robolectric.buildActivity(BALBranchActivity::class.java, intent).setup().get()
            activity.startBALPlayer()
            settle(activity)

            println("backend asked for: ${backend.requests()}")
            ShadowAlertDialog.getLatestAlertDialog()?.let { dialog ->
                val buttons = listOf(-1, -2).mapNotNull { dialog.getButton(it)?.text?.takeIf { text -> text.isNotEmpty() } }
                println("dialog shown: \"${shadowOf(dialog).title}\" \"${shadowOf(dialog).message}\" buttons $buttons")
            }
            println("BALBranchActivity finishing: ${activity.isFinishing}")
            var screen: Activity = activity
            // The sequence ends at the first null; because screen is reassigned to a pre-roll that
            // is then left with back, the start that follows it is printed too.
            generateSequence { shadowOf(screen).nextStartedActivity }.forEach {
                println("screen started: ${it.component?.className} data=${it.data} html=${it.getStringExtra("html")}")
                if (it.component?.className == BALHTMLPreRollActivity::class.java.name) {
                    println("leaving the pre-roll:")
                    screen = Robolectric.buildActivity(BALHTMLPreRollActivity::class.java, it).setup().get()
                    screen.onBackPressed()
                }
            }
        }
    }
}
