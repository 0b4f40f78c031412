package com.talvafen.panther.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.appodeal.consent.ConsentStatus
import com.talvafen.analytics.sdk.RudderstackAnalyticsManager
import com.talvafen.commons.R
import com.talvafen.commons.managers.BALSharedPreferencesManager
import com.talvafen.commons.utils.BALConnectivityUtils
import com.talvafen.commons.utils.BALDeviceUtils
import com.talvafen.commons.utils.BALDialogUtils
import com.talvafen.commons.utils.BALLanguageUtils
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.feature.ads.admob.AdMobManager
import com.talvafen.panther.sdk.feature.config.ConfigRepository.ConfigBusinessTypes
import com.talvafen.panther.sdk.feature.news.HTMLAdsManager
import com.talvafen.panther.sdk.feature.player.manager.BALPlayerManager
import com.talvafen.panther.sdk.feature.splash.SplashViewModel
import com.talvafen.panther.sdk.managers.BALAppodealManager
import com.talvafen.panther.sdk.managers.consent.ConsentAppManager
import com.talvafen.panther.sdk.managers.downloader.BALExoDownloadManager
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.PopupPosition
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.UsercentricsServiceConsent

/**
 * The BALBranchActivity class serves as a central hub for handling app startup flow, deep linking,
 * consent distribution, background service initialization, language/localization setup,
 * and managing lifecycle resumes.
 */
open class BALBranchActivity : AppCompatActivity() {

    private var usercentricsBanner: UsercentricsBanner? = null

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            newBase?.let {
                // The locale-wrapped context replaces the base only when a language code exists;
                // otherwise, or when newBase is null, the original is passed through.
                BALPlayer.getLanguageCode()?.let { languageCode ->
                    BALLanguageUtils.setLocale(it, languageCode)
                }
            } ?: newBase
        )
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade transition applies to this activity's exit.
        overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Locale and theme mode are applied before super.onCreate so views created during it pick
        // them up.
        BALPlayer.getLanguageCode()?.let { BALLanguageUtils.setLocale(this@BALBranchActivity, it) }
        //Set the day or night mode
        BALDeviceUtils.setThemeMode(this@BALBranchActivity)

        super.onCreate(savedInstanceState)

        storeDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        BALPlayerManager.getInstance().onNewIntentReceived(intent)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the same intent can be handed to the player manager more than
        // once.
        BALPlayerManager.getInstance().onNewIntentReceived(getIntent())
    }

    override fun onStart() {
        super.onStart()
        //Start service to resume download
        BALExoDownloadManager.instance(this@BALBranchActivity).startDownloadService()
    }

    /**
     * Prepares the BAL SDK and decides whether consent handling is needed.
     * Determines the onboarding state, then runs the startup flow (e.g., config loading and consent setup).
     */
    fun startBALPlayer() {

        BALPlayer.prepareBALSDK()
        // Read once before config loads; this captured value, not a fresh read, decides the
        // consent branch after the asynchronous config and consent steps.
        val isOnBoardingShowed =
            BALSharedPreferencesManager.getInstance().getBoolean("ONBOARDING_SHOWED", false)

        loadConfigThen {
            setupConsentThenStart(this@BALBranchActivity, isOnBoardingShowed)
        }
    }

    /**
     * Sets up the consent flow and then starts the SDK.
     * Uses the provided activity and onboarding flag to configure the consent form and then
     * either shows the app start ad directly or runs the full app start flow.
     */
    private fun setupConsentThenStart(
        activity: BALBranchActivity,
        isOnBoardingShowed: Boolean
    ) {

        ConsentAppManager.getInstance().setupConsentForm(activity) {
            // && binds tighter than ||, so this reads (onboarding not yet shown and onboarding
            // items exist) or ads disabled; either case skips ad loading and Appodeal init and
            // goes straight to showAppStartAd.
            if (!isOnBoardingShowed && BALPlayer.getOnboardingItems()
                    .isNotEmpty() || !BALAppodealManager.isAdEnabled()
            ) {
                activity.showAppStartAd()
            } else {
                activity.startAppFlow()
            }
        }
    }

    /**
     * Loads the configuration and triggers a callback when the configuration is processed.
     * Observes the configuration event to handle different outcomes: version check (OK/NOK),
     * error handling, and then runs OwnAds configuration loading when appropriate.
     */
    private fun loadConfigThen(onLaunchConfig: () -> Unit) {
        val splashViewModel = ViewModelProvider(this@BALBranchActivity)[SplashViewModel::class.java]

        splashViewModel.launchConfig().observe(this@BALBranchActivity) {
            // getContentIfNotHandled yields the value once, so a re-delivered LiveData event, for
            // example after recreation, does not rerun the startup flow; a handled event falls
            // through to the empty branch.
            when (it.getContentIfNotHandled()) {
                ConfigBusinessTypes.VERSION_OK, ConfigBusinessTypes.FLUSH -> {
                    // The consent provider and analytics are initialized before own ads config is
                    // loaded, and onLaunchConfig runs only after that load completes.
                    ConsentAppManager.initProvider(this@BALBranchActivity)
                    RudderstackAnalyticsManager.initialize(
                        this@BALBranchActivity,
                        BALPlayer.getRudderStackWriteKey().toString(),
                    )
                    // Load Ads Data
                    splashViewModel.launchOwnAdsConfig {
                        onLaunchConfig()
                    }
                }

                ConfigBusinessTypes.VERSION_NOK ->
                    BALDialogUtils.showForceUpdateDialog(
                        this@BALBranchActivity,
                        splashViewModel.androidConfig
                    ) {

                        // The callback only runs when updateDialog exists and forceUpdate is
                        // exactly false; a null dialog config or a true or null forceUpdate leaves
                        // startup stopped at the dialog.
                        splashViewModel.androidConfig.updateDialog?.let { dialogConfig ->
                            if (dialogConfig.forceUpdate == false) {
                                onLaunchConfig()
                            }
                        }
                    }

                ConfigBusinessTypes.NO_DATA ->  showErrorDialog(onLaunchConfig)

                else -> {}
            }
        }
    }

    /**
     * Shows a dialog indicating a generic error (e.g., "Something went wrong")
     * and provides a retry action that loads the configuration again and then goes on with
     * [onLaunchConfig].
     */
    private fun showErrorDialog(onLaunchConfig: () -> Unit) {
        val warningMessage = getString(R.string.somethingWentWrong)

        BALDialogUtils.showDialog(
            activity = this,
            title = warningMessage,
            message = "",
            positiveText = getString(R.string.retry),
            positiveTextColor = true,
            listener = {
                // Retry loading the configuration
                loadConfigThen(onLaunchConfig)
            })
    }

    /**
     * Shows the consent banner using the provided banner settings.
     * Creates a UsercentricsBanner, displays the first layer, registers the consent callback
     * and stores the banner instance for future use. The layout is not applied to the banner.
     */
    private fun showDefaultConsentBanner(
        layout: UsercentricsLayout = UsercentricsLayout.Popup(PopupPosition.BOTTOM),
        bannerSettings: BannerSettings? = null
    ) {
        val usercentricsBanner = UsercentricsBanner(
            this, bannerSettings
        )
        usercentricsBanner.showFirstLayer(::handleUserResponse)
        this.usercentricsBanner = usercentricsBanner

    }

    /**
     * Prints the user's consent response and passes its consents on.
     */
    private fun handleUserResponse(response: UsercentricsConsentUserResponse?) {
        // A null response is ignored; nothing is printed or forwarded.
        if (response == null) {
            return
        }
        println("Consents -> ${response.consents}")
        println("User Interaction -> ${response.userInteraction}")
        println("Controller Id -> ${response.controllerId}")
        handleServiceConsents(response.consents)
    }

    /**
     * Handles consents provided as a list of UsercentricsServiceConsent objects.
     */
    private fun handleServiceConsents(consents: List<UsercentricsServiceConsent>) {
        // Handle consents here
    }


    /**
     * Starts the BAL SDK directly and finishes the current activity.
     */
    fun startBALSDKDirectly() {
        BALPlayer.startBALSDK(this@BALBranchActivity)
        finish()
    }

    /**
     * Extracts and stores a deep link from the provided intent whenever one exists.
     */
    private fun storeDeeplink(intent: Intent) {

        val action: String? = intent.action
        val data: Uri? = intent.data
        // The constant is compared first, so a null action simply fails the check and nothing is
        // stored.
        if (Intent.ACTION_VIEW == action) {
            BALPlayer.storeDeeplinkURL(data.toString())
        }
    }

    /**
     * Shows the app start ad right away when no internet is available; otherwise runs the app
     * start ads and initializes Appodeal before showing the app start ad.
     */
    private fun startAppFlow() {
        if (!BALConnectivityUtils.isInternetAvailable(this)) {
            showAppStartAd()
            return
        }
        
        runAppStartAds {
            initAppodealThenStart(this)
        }
    }
    
    /**
     * Shows app start ad based on configuration.
     */
    private fun showAppStartAd() {
        // The pre-roll needs both an embedding and the firstAppSession flag; the !! relies on a
        // second call returning the same non-null value as the check.
        if (HTMLAdsManager.getAppStartEmbeddingAndroid() != null && isFirstAppSession()) {
            BALHTMLPreRollActivity.startPreRollActivity(this@BALBranchActivity, HTMLAdsManager.getAppStartEmbeddingAndroid()!!)
            // Finishing after launching the pre-roll keeps back navigation from returning to this
            // activity.
            finish()
        } else {
            // One callback starts the player and the other opens the revive pre-roll; both paths
            // finish this activity.
            if (OwnAdsManager.getAppStartAdsType() == OwnAdsManager.AppStartAdsType.REVIVE) {
                // Attempt to show revive ad
                BALAppodealManager.showAdsOrSkip(
                    this@BALBranchActivity,
                    "revive_app_start",
                    { startPlayerAndFinish(this@BALBranchActivity) },
                    { BALHTMLPreRollActivity.startPreRollReviveActivity(this@BALBranchActivity); finish() },
                    BALAppodealManager.AdsType.APPSTART
                )
            } else {
                // Show regular ad or skip
                BALPlayer.startBALSDK(this@BALBranchActivity)
                finish()
            }
        }
    }

    private fun runShowAppStartAd(activity: BALBranchActivity) {
        activity.showAppStartAd()
    }
    
    /**
     * Checks if this is the first app session.
     */
    private fun isFirstAppSession(): Boolean {
        // A missing key reads as false, so the HTML pre-roll is skipped unless the flag was stored
        // as true.
        return BALSharedPreferencesManager.getInstance().getBoolean("firstAppSession", false)
    }

    /**
     * Loads the app open ad according to the current app start ads strategy.
     * Uses the activity and a callback function to continue once the app open ad is processed.
     */
    private fun runAppStartAds(onAds: () -> Unit) {
        if (OwnAdsManager.getAppStartAdsType() == OwnAdsManager.AppStartAdsType.REVIVE) {
            OwnAdsManager.getReviveAdsForAppStart {
                onReviveAdResult(onAds, this, it)
            }
        } else {
            loadAppOpenAdOrRun(onAds)
        }
    }

    /**
     * Loads the AdMob app open ad when Appodeal is enabled and the app start is eligible,
     * running the function once it is processed; otherwise runs the function directly.
     */
    private fun loadAppOpenAdOrRun(function: () -> Unit) {
        val consentStatus =
            BALSharedPreferencesManager.getInstance().getString("consent_status")
        if (consentStatus == ConsentStatus.NotRequired.getStatusName() || consentStatus == ConsentStatus.Obtained.getStatusName()) {

        }
        // The AdMob app open ad is loaded only when Appodeal is enabled and AdMob app start ads
        // are eligible; otherwise the function runs at once.
        if (BALPlayer.isAppodealEnabled() && OwnAdsManager.isAdmobAppStartAdsEligible()) {
            AdMobManager.loadAppOpenAd(this) {
                function()
            }
        } else {
            function()
        }
    }

    /**
     * Initializes the Appodeal ads engine and shows the app start ad upon completion.
     */
    private fun initAppodealThenStart(activity: BALBranchActivity) {
        // The app start ad is shown only after Appodeal initialization reports completion.
        BALAppodealManager.init(activity) {
            runShowAppStartAd(activity)
        }
    }

    private fun onReviveAdResult(function: () -> Unit, activity: BALBranchActivity, ad: String?) {
        // A non-null ad continues the flow; a null ad tries the AdMob fallback if one exists,
        // otherwise continues without an ad.
        if (ad != null) {
            function()
        } else if (OwnAdsManager.isAdmobFallbackExist()) {
            // Switching the type to ADMOB changes later reads of getAppStartAdsType, including the
            // branch taken in showAppStartAd.
            OwnAdsManager.setAppStartAdsType(OwnAdsManager.AppStartAdsType.ADMOB)
            activity.loadAppOpenAdOrRun(function)
        } else {
            function()
        }
    }
    
    /**
     * Starts the BAL.player SDK and finishes the current activity.
     */
    private fun startPlayerAndFinish(activity: BALBranchActivity) {
        // The SDK is started before this activity finishes, so its screen is launched from a live
        // activity.
        BALPlayer.startBALSDK(activity)
        activity.finish()
    }
}
