/*
 * Runs BALBranchActivity under Robolectric against a local backend that serves each endpoint from
 * a name.json file in a temporary folder. The tests check which requests it makes, which dialog it
 * shows and which screen it starts next. serveBackend gives every test a passing config, ADMOB app
 * start ads and onboarding marked as shown, and tests overwrite files with serve or config before
 * starting the flow. startPlayer and settle drive the main looper until the flow finishes or stops
 * at a dialog, and started takes the next started intent off Robolectric's queue.
 */
package com.talvafen.panther.sdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import com.appodeal.ads.Appodeal
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.managers.downloader.BALDownloadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.SdkBackend
import java.io.File

/** Android installs the app's content providers, BALInitProvider among them, before any screen; Robolectric does not. */
internal fun startSdk() {
    Robolectric.setupContentProvider(BALInitProvider::class.java)
}

/** Runs the main looper until [activity] finishes or shows a dialog (network replies come on other threads). */
internal fun settle(activity: Activity) {
    // The 10 s limit ends the wait without failing; the assertions that follow report a flow that
    // did not settle.
    val end = System.currentTimeMillis() + 10_000
    while (!activity.isFinishing && ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true &&
        System.currentTimeMillis() < end
    ) {
        shadowOf(Looper.getMainLooper()).idle()
        // Idling only runs tasks already posted, so the short sleep lets background threads post
        // their replies before the next pass.
        Thread.sleep(5)
    }
}

@RunWith(RobolectricTestRunner::class)
class BALBranchActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var backend: SdkBackend
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = context.getSharedPreferences(BALSharedPreferencesManager.PREFERENCES_NAME, 0)

    @Before
    fun serveBackend() {
        startSdk()
        // Points the SDK at this test's backend before any activity is built.
        backend = SdkBackend(folder.root.toPath(), 0)
        BALPlayer.baseUrl = backend.baseUrl()
        config("""{"minVersion": 1, "appodealEnabled": true, "appodealAppKey": "k", "rudderStackWriteKey": "w"}""")
        serve("own-ads", """{"appStartAdsType": "ADMOB"}""")
        // commit writes synchronously, so the flag is in place before any activity reads it.
        preferences.edit().putBoolean("ONBOARDING_SHOWED", true).commit()
    }

    @After
    fun stopBackend() = backend.close()

    private fun serve(name: String, json: String?) {
        val file = File(folder.root, "$name.json")
        // A null json deletes the file, which is how the no-data test starts.
        if (json == null) file.delete() else file.writeText(json)
    }

    private fun config(android: String) = serve("config", """{"android": $android}""")

    /** BALBranchActivity started as Android does, after startBALPlayer() once the flow settles. */
    private fun startPlayer(): BALBranchActivity {
        val activity = Robolectric.buildActivity(BALBranchActivity::class.java).setup().get()
        activity.startBALPlayer()
        settle(activity)
        return activity
    }

    /**
     * Robolectric removes the intent it returns, so a second call gives the next started activity
     * or null.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    private fun assertLauncherStarted(activity: Activity) {
        assertEquals("de.syvorix.radio.gui.ActMain", started(activity)?.component?.className)
        assertTrue(activity.isFinishing)
    }

    private fun assertPreRollStarted(activity: Activity, html: String?) {
        val intent = started(activity)!!
        assertEquals(BALHTMLPreRollActivity::class.java.name, intent.component?.className)
        assertEquals(html, intent.getStringExtra("html"))
    }

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lifecycleKeepsTheNewestDeepLinkInTheLanguageStartsDownloadsAndFades() {
        preferences.edit().putString("language_code", "de").commit()
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/show/1"))
        val controller = Robolectric.buildActivity(BALBranchActivity::class.java, view).setup()
        val activity = controller.get()

        // The stored language_code "de" reaches the activity's configuration.
        assertEquals("de", activity.resources.configuration.locales[0].language)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, activity.delegate.localNightMode)
        assertEquals(BALDownloadService::class.java.name, shadowOf(activity.application).nextStartedService.component?.className)

        // A second deep link arrives through onNewIntent and must survive pause and resume, so the
        // launcher gets this newer link and not show/1.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/show/2")))
        controller.pause().resume()
        activity.startBALSDKDirectly()

        val launcher = started(activity)!!
        assertEquals("de.syvorix.radio.gui.ActMain", launcher.component?.className)
        assertEquals(Uri.parse("https://example.org/show/2"), launcher.data)
        assertTrue(activity.isFinishing)
        assertEquals(com.talvafen.commons.R.anim.fade_in, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun versionOkLoadsConfigAndOwnAdsKeepsConsentThenStartsTheSdk() {
        config("""{"minVersion": 1, "appodealEnabled": false}""")

        val activity = startPlayer()

        // With Appodeal disabled the flow still asks for config and then own-ads, in that order,
        // and stores NOT_REQUIRED as consent.
        assertEquals(listOf("config", "own-ads"), backend.requests())
        assertEquals("NOT_REQUIRED", preferences.getString("consent_status", null))
        assertLauncherStarted(activity)
    }

    @Test
    fun appFlowShowsTheReviveAdAfterAppodealOrTheAppodealAdThenStartsTheSdk() {
        serve("own-ads", """{"appStartAdsType": "REVIVE"}""")
        serve("revive", """{"html": "<b>ad</b>"}""")

        val activity = startPlayer()

        // REVIVE as the app start type adds a third request for the revive ad, whose html goes to
        // the pre-roll as an extra.
        assertEquals(listOf("config", "own-ads", "revive"), backend.requests())
        val preRoll = started(activity)!!
        assertEquals("<b>ad</b>", preRoll.getStringExtra("html"))
        assertTrue(activity.isFinishing)
        // leaving the pre-roll starts the SDK
        val shown = Robolectric.buildActivity(BALHTMLPreRollActivity::class.java, preRoll).setup().get()
        shown.findViewById<android.view.View>(R.id.preRollClose)!!.performClick()
        assertLauncherStarted(shown)

        // a loaded Appodeal app start ad is shown instead, and the SDK starts once it closes
        Appodeal.loadForTest(Appodeal.INTERSTITIAL)
        assertLauncherStarted(startPlayer())
        // Showing the loaded interstitial used it up.
        assertFalse(Appodeal.isLoaded(Appodeal.INTERSTITIAL))
    }

    @Test
    fun versionNokShowsTheUpdateDialogAndGoesOnOnlyWhenUpdateIsNotForced() {
        for (force in listOf("false", "true", null)) {
            // A null force leaves out updateDialog altogether, and minVersion 1000 fails the
            // version check in each of the three runs.
            val dialog = if (force == null) "" else """, "updateDialog": {"title": "New", "forceUpdate": $force}"""
            config("""{"minVersion": 1000$dialog}""")

            val activity = startPlayer()
            val shown = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(if (force == null) "Update available" else "New", shadowOf(shown).title)
            click(shown, DialogInterface.BUTTON_NEGATIVE)
            // Only the non-forced case continues after the negative button, so only it needs the
            // looper run again.
            if (force == "false") settle(activity)

            // Both forceUpdate true and no updateDialog leave the activity open with nothing
            // started.
            if (force == "false") assertLauncherStarted(activity) else assertNull(started(activity))
            assertEquals(force == "false", activity.isFinishing)
        }
    }

    @Test
    fun noDataShowsTheErrorDialogWhoseRetryLoadsTheConfigAgainAndGoesOn() {
        serve("config", null)

        val activity = startPlayer()
        val error = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Something went wrong", shadowOf(error).title)
        assertEquals("Retry", error.getButton(DialogInterface.BUTTON_POSITIVE).text)
        click(error, DialogInterface.BUTTON_POSITIVE)
        settle(activity)
        val again = ShadowAlertDialog.getLatestAlertDialog()
        // Retrying while config is still missing gives a new error dialog, not the same one.
        assertNotSame(error, again)
        config("""{"minVersion": 1, "appodealEnabled": false}""")
        click(again, DialogInterface.BUTTON_POSITIVE)
        settle(activity)

        // There are three config requests: the first start and two retries, the last one after
        // config is served again.
        assertEquals(listOf("config", "config", "config", "own-ads"), backend.requests())
        assertLauncherStarted(activity)
    }

    @Test
    fun offlineShowsTheAppStartAdOnceWithoutTheAppStartAds() {
        val activity = Robolectric.buildActivity(BALBranchActivity::class.java).setup().get()
        // The network is taken away after setup but before startBALPlayer.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.startBALPlayer()
        settle(activity)

        assertEquals(listOf("config", "own-ads"), backend.requests())
        assertLauncherStarted(activity)
        // Nothing was started after the launcher, so no app start ad screen followed.
        assertNull(started(activity))
    }

    @Test
    fun onboardingNotShownWithItemsOrAdsDisabledSkipTheAppFlow() {
        serve("own-ads", """{"appStartAdsType": "REVIVE"}""")
        // onboarding shown, onboarding items, ads enabled -> app flow (it fetches the revive ad)
        val cases = listOf(
            Triple(false, "[\"welcome\"]", true) to false,
            Triple(true, "[\"welcome\"]", true) to true,
            Triple(false, "[]", true) to true,
            Triple(true, "[]", false) to false,
        )
        // In these four cases the app flow runs exactly when ads are enabled and either onboarding
        // was shown or the item list is empty; for example, (false, ["welcome"], true) skips it.
        for ((case, appFlow) in cases) {
            val (onboardingShown, items, adsEnabled) = case
            preferences.edit().putBoolean("ONBOARDING_SHOWED", onboardingShown).commit()
            config("""{"minVersion": 1, "appodealEnabled": $adsEnabled, "onboardingItems": $items}""")
            // Counting the earlier requests lets each case look only at its own requests.
            val before = backend.requests().size

            assertPreRollStarted(startPlayer(), null)
            // The triple is the failure message, naming the failing case.
            assertEquals(case.toString(), appFlow, "revive" in backend.requests().drop(before))
        }
    }

    @Test
    fun noReviveAdFallsBackToAdMobWhenItExists() {
        serve("revive", """{"html": null}""")

        serve("own-ads", """{"appStartAdsType": "REVIVE", "admobFallback": true, "admobAppStartEligible": true}""")
        assertLauncherStarted(startPlayer())
        // With a null revive html, admobFallback and admobAppStartEligible switch the stored type
        // to ADMOB and the launcher starts directly.
        assertEquals(OwnAdsManager.AppStartAdsType.ADMOB, OwnAdsManager.getAppStartAdsType())

        serve("own-ads", """{"appStartAdsType": "REVIVE", "admobFallback": false}""")
        // Without the fallback the type stays REVIVE and the pre-roll starts with no html.
        assertPreRollStarted(startPlayer(), null)
        assertEquals(OwnAdsManager.AppStartAdsType.REVIVE, OwnAdsManager.getAppStartAdsType())
    }

    @Test
    fun htmlPreRollOnlyOnTheFirstSessionWithAnEmbedding() {
        config("""{"minVersion": 1, "appodealEnabled": false}""")
        serve("own-ads", """{"appStartAdsType": "ADMOB", "appStartEmbeddingAndroid": "<i>hello</i>"}""")
        assertPreRollStarted(startPlayer(), "<i>hello</i>")
        // The embedding shows only in the first session, so the second start goes straight to the
        // launcher.
        assertLauncherStarted(startPlayer())

        // Removing firstAppSession makes it a first session again, but without an embedding the
        // launcher starts directly.
        preferences.edit().remove("firstAppSession").commit()
        serve("own-ads", """{"appStartAdsType": "ADMOB"}""")
        assertLauncherStarted(startPlayer())
    }
}
