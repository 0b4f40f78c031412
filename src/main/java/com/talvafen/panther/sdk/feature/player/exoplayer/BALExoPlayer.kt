package com.talvafen.panther.sdk.feature.player.exoplayer

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util

object BALExoPlayer {

    /** HTTP(S) data sources that name the app in their user agent. */
    fun buildHttpDataSourceFactory(context: Context): DataSource.Factory =
        DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, context.packageName))
}
