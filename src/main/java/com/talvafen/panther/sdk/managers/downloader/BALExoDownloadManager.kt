/*
 * Sets up a single ExoPlayer DownloadManager per process and the download service that runs it.
 * The instance is made on first request from the application context, and the manager itself only
 * on first use of downloadManager, over a cache directory under the app's files that is never
 * evicted and a database for the download index. BALDownloadService takes its manager from that
 * same instance, so the service and direct callers share one manager and one cache.
 */
package com.talvafen.panther.sdk.managers.downloader

import android.app.Notification
import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executor

/** The SDK's ExoPlayer downloads, kept in the app's files. */
class BALExoDownloadManager private constructor(private val context: Context) {

    val downloadManager: DownloadManager by lazy {
        val databaseProvider = StandaloneDatabaseProvider(context)
        val cache = SimpleCache(File(context.filesDir, "downloads"), NoOpCacheEvictor(), databaseProvider)
        // Executor { it.run() } runs each task on the calling thread.
        DownloadManager(context, databaseProvider, cache, DefaultHttpDataSource.Factory(), Executor { it.run() })
    }

    /** Starts the download service, which resumes the downloads left pending. */
    fun startDownloadService() {
        DownloadService.start(context, BALDownloadService::class.java)
    }

    companion object {
        private var instance: BALExoDownloadManager? = null

        /**
         * Synchronized so two threads can't create two instances, which would open the same cache
         * folder twice, something SimpleCache does not allow.
         */
        @Synchronized
        fun instance(context: Context): BALExoDownloadManager =
            instance ?: BALExoDownloadManager(context.applicationContext).also { instance = it }
    }
}

/** ExoPlayer's download service for the SDK's downloads, run without a foreground notification. */
class BALDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID_NONE) {

    override fun getDownloadManager(): DownloadManager = BALExoDownloadManager.instance(this).downloadManager

    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification =
        throw UnsupportedOperationException("runs without a foreground notification")
}
