package com.talvafen.panther.sdk.network

import android.os.Handler
import android.os.Looper
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.talvafen.panther.sdk.BALPlayer
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** The SDK backend: JSON objects read from BALPlayer.baseUrl + path. */
internal object BALApi {

    private val adapter = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    /** Reads the object off the main thread and hands it to [onResult] on the main thread; null when it can't be had. */
    fun get(path: String, onResult: (Map<String, Any?>?) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread(name = "BALApi $path") {
            val json = try {
                val connection = URL(BALPlayer.baseUrl + path).openConnection() as HttpURLConnection
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        adapter.fromJson(connection.inputStream.bufferedReader().use { it.readText() })
                    } else null
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // No connection, an error page or no JSON object: no data
                null
            }
            main.post { onResult(json) }
        }
    }
}
