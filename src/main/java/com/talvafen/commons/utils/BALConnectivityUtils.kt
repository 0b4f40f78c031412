/*
 * Reports whether the active network is connected, by asking the system connectivity service; with
 * no active network the answer is false.
 */
package com.talvafen.commons.utils

import android.content.Context
import android.net.ConnectivityManager

object BALConnectivityUtils {

    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
