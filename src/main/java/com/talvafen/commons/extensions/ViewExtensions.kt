package com.talvafen.commons.extensions

import android.os.SystemClock
import android.view.View

/** Clicks within this many milliseconds of the last handled one are ignored. */
private const val SAFE_CLICK_INTERVAL_MS = 1000L

/** Sets a click listener that ignores repeated clicks, e.g. a double tap that would run it twice. */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= SAFE_CLICK_INTERVAL_MS) {
            lastClickTime = now
            onSafeClick(it)
        }
    }
}
