package com.talvafen.panther.sdk.feature.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvafen.commons.utils.Event
import com.talvafen.panther.sdk.feature.ads.OwnAdsManager
import com.talvafen.panther.sdk.feature.config.AndroidConfig
import com.talvafen.panther.sdk.feature.config.ConfigRepository
import com.talvafen.panther.sdk.feature.config.ConfigRepository.ConfigBusinessTypes

class SplashViewModel : ViewModel() {

    val androidConfig: AndroidConfig
        get() = ConfigRepository.androidConfig

    /** Loads the config; the LiveData gets its outcome once. */
    fun launchConfig(): LiveData<Event<ConfigBusinessTypes>> {
        val result = MutableLiveData<Event<ConfigBusinessTypes>>()
        ConfigRepository.loadConfig { result.value = Event(it) }
        return result
    }

    /** Loads the own-ads config; [onDone] runs when it is loaded or can't be had. */
    fun launchOwnAdsConfig(onDone: () -> Unit) {
        OwnAdsManager.loadConfig(onDone)
    }
}
