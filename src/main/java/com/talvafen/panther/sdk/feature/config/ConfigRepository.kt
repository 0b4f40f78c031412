package com.talvafen.panther.sdk.feature.config

import androidx.core.content.pm.PackageInfoCompat
import com.talvafen.panther.sdk.BALPlayer
import com.talvafen.panther.sdk.network.BALApi

/** The SDK's config from its backend, and what it means for this version of the app. */
object ConfigRepository {

    enum class ConfigBusinessTypes { VERSION_OK, FLUSH, VERSION_NOK, NO_DATA }

    /** The android part of the last config loaded. */
    var androidConfig = AndroidConfig()
        private set

    fun loadConfig(onResult: (ConfigBusinessTypes) -> Unit) {
        BALApi.get("config") { json ->
            val android = json?.get("android") as? Map<*, *>
            if (android == null) {
                onResult(ConfigBusinessTypes.NO_DATA)
                return@get
            }
            androidConfig = AndroidConfig(android)
            val context = BALPlayer.context
            val version = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
            onResult(
                when {
                    version < androidConfig.minVersion -> ConfigBusinessTypes.VERSION_NOK
                    androidConfig.flush -> ConfigBusinessTypes.FLUSH
                    else -> ConfigBusinessTypes.VERSION_OK
                }
            )
        }
    }
}
