/*
 * Plays a live TV stream full screen in an ExoPlayer view, taking the stream URL, content id and
 * label from intent extras set by startLiveTV. onCreate closes the activity when there is no URL,
 * and otherwise creates the player only inside the rewarded-ad callback. Because of this, the
 * player can still be null when onResume and onPause run, and both methods check for that.
 * onResume reads the id and label, tracks an open event and resumes playback. onPause tracks a
 * close event and pauses. onDestroy restores portrait orientation and releases the player, keeping
 * its last position in playbackPosition.
 */
package com.talvafen.panther.sdk.feature.livetv

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.talvafen.analytics.sdk.BALAnalytics
import com.talvafen.commons.extensions.setSafeOnClickListener
import com.talvafen.commons.utils.BALDeviceUtils
import com.talvafen.panther.sdk.analytics.entities.AnalyticsGenericModel
import com.talvafen.panther.sdk.analytics.entities.AnalyticsVideoModel
import com.talvafen.panther.sdk.databinding.ActivityLiveTvPlayerBinding
import com.talvafen.panther.sdk.feature.player.exoplayer.BALExoPlayer
import com.talvafen.panther.sdk.managers.BALAppodealManager
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource

class LiveTVPlayerActivity : AppCompatActivity() {

  /**
   * The binding is inflated lazily, on first access in setContentView.
   */
  private val binding by lazy { ActivityLiveTvPlayerBinding.inflate(layoutInflater) }
  private var player: ExoPlayer? = null
  private var mediaDataSourceFactory: DataSource.Factory? = null
  /**
   * Set by releasePlayer and read by initPlayer, which seeks to it only when it is greater than
   * zero.
   */
  private var playbackPosition: Long = 0L
  private var videoUrl: String? = null

  private var videoId: Int? = null
  private var videoLabel: String? = null

  private fun releasePlayer() {
    player?.let {
      playbackPosition = it.currentPosition
      it.release()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    BALDeviceUtils.setThemeMode(this)
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    // The screen stays on during playback, and the full sensor setting lets the user rotate to
    // landscape.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR

    videoUrl = intent.getStringExtra(EXTRA_FILE_URL)
    // A missing or empty URL closes the activity right away, and the return skips the close button
    // and ad setup.
    if (videoUrl.isNullOrEmpty()) {
      onBackPressed()
      return
    }

    binding.closeButton.setSafeOnClickListener { onBackPressed() }

    //show rewarded video ads before show
    BALAppodealManager.showRewardedVideoBeforeVideoStart(this, action = {
      initPlayer()
    })
  }

  @SuppressLint("SourceLockedOrientationActivity")
  override fun onDestroy() {
    super.onDestroy()
    // Portrait is set back here because the activity allowed free rotation while it was open.
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    releasePlayer()
  }

  override fun onPause() {
    super.onPause()
    // The close event is sent on every pause, even when the label is empty, using the id and label
    // read in the last onResume.
    trackEvent("video_player_close", videoId, videoLabel)
    player?.let {
      if (it.isPlaying) {
        it.pause()
      }
    }
  }

  override fun onResume() {
    super.onResume()

    // The extras are read again on each resume, and a missing id defaults to 0. The open event is
    // sent only when the label is non-empty.
    videoId = intent.getIntExtra(EXTRA_VIDEO_ID, 0)
    videoLabel = intent.getStringExtra(EXTRA_VIDEO_LABEL)

    if (!videoLabel.isNullOrEmpty()) {
      trackEvent("video_player_open", videoId, videoLabel)
    }

    player?.let {
      if (!it.isPlaying) {
        it.play()
      }
    }
  }

  private fun initPlayer() {
    videoUrl?.let {
      mediaDataSourceFactory = BALExoPlayer.buildHttpDataSourceFactory(this)

      val mediaItem = MediaItem.fromUri(it)
      // Any URL containing "m3u", such as an .m3u8 playlist, is played as HLS; everything else is
      // treated as a progressive file.
      val mediaSource: BaseMediaSource = if (it.contains("m3u")) {
        HlsMediaSource.Factory(mediaDataSourceFactory!!).createMediaSource(mediaItem)
      } else {
        ProgressiveMediaSource.Factory(mediaDataSourceFactory!!).createMediaSource(mediaItem)
      }

      // The default factory is built on the same HTTP data source factory, while the chosen source
      // is added to the player directly.
      val mediaSourceFactory = DefaultMediaSourceFactory(mediaDataSourceFactory!!)

      player = ExoPlayer.Builder(this)
        .setMediaSourceFactory(mediaSourceFactory)
        .build()
        .also { exoPlayer ->
          exoPlayer.addMediaSource(mediaSource)
          if (playbackPosition > 0) {
            exoPlayer.seekTo(playbackPosition)
          }
          // playWhenReady makes playback start by itself once prepare has buffered enough.
          exoPlayer.playWhenReady = true
          binding.videoView.player = exoPlayer
          binding.videoView.requestFocus()
          exoPlayer.prepare()
        }
    }
  }

  private fun trackEvent(eventName: String, contentId: Int?, contentName: String?) {
    // Each event carries the current videoUrl together with the given id and title.
    val analyticsVideoModel =
      AnalyticsVideoModel(contentId = contentId, contentUrl = videoUrl, contentTitle = contentName)
    val analyticsGenericModel = AnalyticsGenericModel(video = analyticsVideoModel)
    BALAnalytics.getInstance()
      .track(eventName, analyticsGenericModel)
  }

  companion object {
    internal const val EXTRA_FILE_URL = "live_tv_file_url"
    internal const val EXTRA_VIDEO_ID = "video_id"
    internal const val EXTRA_VIDEO_LABEL = "video_label"
    /**
     * fileUrl defaults to null, and with a null URL the activity closes as soon as it is created.
     */
    fun startLiveTV(context: Context, fileUrl: String? = null, contentId:Int, videoLabel:String) {
      val intent = Intent(context, LiveTVPlayerActivity::class.java)
      intent.putExtra(EXTRA_FILE_URL, fileUrl)
      intent.putExtra(EXTRA_VIDEO_ID, contentId)
      intent.putExtra(EXTRA_VIDEO_LABEL, videoLabel)
      context.startActivity(intent)
    }
  }
}
