package com.talvafen.panther.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager

/** An HTML ad shown before the app starts; leaving it starts the SDK. */
class BALHTMLPreRollActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val html = intent.getStringExtra(EXTRA_HTML)
        // The revive ad may have come back empty: then there is nothing to show.
        if (html == null) {
            leave()
            return
        }
        setContentView(R.layout.bal_activity_html_pre_roll)
        findViewById<WebView>(R.id.preRollWebView)!!.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        findViewById<View>(R.id.preRollClose)!!.setOnClickListener { leave() }
    }

    override fun onBackPressed() {
        leave()
    }

    private fun leave() {
        BALPlayer.startBALSDK(this)
        finish()
    }

    companion object {
        private const val EXTRA_HTML = "html"

        fun startPreRollActivity(activity: Activity, embedding: String) = start(activity, embedding)

        /** Shows the revive ad last fetched for the app start. */
        fun startPreRollReviveActivity(activity: Activity) = start(activity, OwnAdsManager.reviveAdForAppStart)

        private fun start(activity: Activity, html: String?) {
            activity.startActivity(Intent(activity, BALHTMLPreRollActivity::class.java).putExtra(EXTRA_HTML, html))
        }
    }
}
