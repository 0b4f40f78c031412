package com.talvafen.commons.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

object BALDeviceUtils {

    /**
     * Day or night mode of the activity follows the system setting. Called before
     * super.onCreate, so the window and the inflated views pick it up.
     */
    fun setThemeMode(activity: AppCompatActivity) {
        activity.delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }
}
