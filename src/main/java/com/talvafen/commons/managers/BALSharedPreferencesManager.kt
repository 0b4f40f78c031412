package com.talvafen.commons.managers

import android.content.Context

/** The SDK's stored settings and flags, in one preferences file of the app. */
class BALSharedPreferencesManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = preferences.contains(key)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    companion object {
        const val PREFERENCES_NAME = "bal_preferences"

        private var instance: BALSharedPreferencesManager? = null

        /** The SDK hands over the application context when the app starts (BALPlayer.init). */
        fun init(context: Context) {
            instance = BALSharedPreferencesManager(context)
        }

        fun getInstance(): BALSharedPreferencesManager =
            checkNotNull(instance) { "BALSharedPreferencesManager used before the SDK was initialized" }
    }
}
