package com.talvafen.commons.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object BALLanguageUtils {

    /**
     * Sets the language as the default locale and on the context's resources, and returns a
     * context made with it (for attachBaseContext).
     */
    fun setLocale(context: Context, languageCode: String): Context {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
