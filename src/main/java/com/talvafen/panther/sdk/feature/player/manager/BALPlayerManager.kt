package com.talvafen.panther.sdk.feature.player.manager

import android.content.Intent
import com.talvafen.panther.sdk.BALPlayer

class BALPlayerManager private constructor() {

    private var lastIntent: Intent? = null

    /** Keeps the deep link of a VIEW intent, as BALBranchActivity does for the intent that starts it. */
    fun onNewIntentReceived(intent: Intent) {
        // The same intent comes again on every resume of BALBranchActivity: only a new one counts,
        // so it does not bring back a link that a newer intent replaced.
        if (intent === lastIntent) return
        lastIntent = intent
        if (Intent.ACTION_VIEW == intent.action) {
            intent.data?.let { BALPlayer.storeDeeplinkURL(it.toString()) }
        }
    }

    companion object {
        private val instance = BALPlayerManager()

        fun getInstance(): BALPlayerManager = instance
    }
}
