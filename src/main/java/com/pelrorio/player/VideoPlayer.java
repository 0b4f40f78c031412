/*
 * Plays a VAST video ad through ExoPlayer, choosing the portrait or landscape media URL by the
 * current device orientation, and tracks playback in its own State machine. The constructor builds
 * the player and, one second later on the main looper, prepares the source. PlayerEventListener
 * turns ExoPlayer's READY, BUFFERING, ENDED and IDLE states into onPrepared, BUFFERING,
 * onCompletion and onError. play starts a 500 ms Timer task whose ticks are posted to a Handler to
 * report progress, and pause, stop, complete and errors cancel it. Every state write goes through
 * changeState, which calls the onChangeState hook and then the state listener.
 */
package com.pelrorio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import com.pelrorio.adman.Utils;
import com.pelrorio.vast.model.VASTMedia;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Within this class, the MediaPlayer callbacks are called only by the ExoPlayer listener, and
 * always with a null player.
 */
public class VideoPlayer implements IAudioPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String TAG = "Adman.VideoPlayer";

	protected Context context;
	/**
	 * Created in initPlayer and set to null by release; only onPrepared and dispatchProgress check
	 * it for null.
	 */
	protected ExoPlayer exoPlayer;

	public boolean autoPlay;
	/**
	 * Set once at construction; the short constructor passes 3.
	 */
	public final int loadFlags;

	public StateListener stateListener;
	public ProgressListener progressListener;
	public CompleteListener completeListener;

	/**
	 * getSourceUrl reads the url of only the one of these two that matches the orientation at
	 * prepare time.
	 */
	public VASTMedia portraitMedia;
	public VASTMedia landscapeMedia;

	/**
	 * Read back only through hasNextTransition.
	 */
	public boolean transitionPending;
	/**
	 * Millisecond position passed to seekTo before each prepare; init resets it to 0, and restart
	 * captures the current position.
	 */
	public int seekPosition;
	/**
	 * Null until the first changeState; the constructor's first prepare moves it to PREPARE.
	 */
	public State state;
	// PLAYING or PAUSED when a rebuffer or seek interrupted it, so READY returns to it.
	public State stateBeforeBuffering;
	public long lastUpdateMs;
	public long lastProgressMs;

	/**
	 * Cache of the last setVolume value, starting at 1.0f; getVolume returns it without asking
	 * ExoPlayer.
	 */
	public float volume;

	// timer
	public final long progressIntervalMs;
	/**
	 * Created in initPlayer only when startDelay is positive, and cancelled and cleared in
	 * release; each progress task is scheduled on this one Timer.
	 */
	public Timer progressTimer;
	public TimerTask progressTask;
	/**
	 * Created lazily with the no-argument Handler constructor, so ticks are posted to the looper
	 * of the thread that first calls play.
	 */
	public Handler mainHandler;

	public final int errorRetryCount;
	public String name;
	public String fullName;

	/**
	 * When true, onCompletion follows complete with toStart(false), leaving the player READY at
	 * position 0.
	 */
	public boolean needToStart = false;

	@OptIn(markerClass = UnstableApi.class)
	public DefaultTrackSelector trackSelector;

	/**
	 * Uses flags 3 and no listeners, so nothing is notified until the setters are called.
	 */
	public VideoPlayer(Context context,
					   VASTMedia portraitMedia,
					   VASTMedia landscapeMedia,
					   boolean transitionPending,
					   boolean autoPlay) {

		this(context, portraitMedia, landscapeMedia, transitionPending, autoPlay, 3, null, null, null);
	}

	/**
	 * Assigns all fields before initPlayer(1000), so a listener passed here sees the change from
	 * null to PREPARE one second later.
	 */
	@OptIn(markerClass = UnstableApi.class)
	public VideoPlayer(Context context,
					   VASTMedia portraitMedia,
					   VASTMedia landscapeMedia,
					   boolean transitionPending,
					   boolean autoPlay,
					   int flags,
					   StateListener stateListener,
					   ProgressListener progressListener,
					   CompleteListener completeListener) {
		this.progressIntervalMs = 500;
		this.needToStart = false;
		this.context = context;
		this.autoPlay = autoPlay;
		this.loadFlags = flags;

		this.stateListener = stateListener;
		this.progressListener = progressListener;
		this.completeListener = completeListener;

		this.portraitMedia = portraitMedia;
		this.landscapeMedia = landscapeMedia;
		this.transitionPending = transitionPending;

		this.state = null;
		this.volume = 1.0f;

		this.errorRetryCount = 5;

		initPlayer(1000);
	}

	/**
	 * Caps video tracks at SD size and applies autoPlay as playWhenReady, so ExoPlayer itself may
	 * start once ready; onPrepared also calls play when autoPlay is set.
	 */
	@OptIn(markerClass = UnstableApi.class)
	public final void initPlayer(long startDelay) {
		AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
		DefaultLoadControl loadControl = new DefaultLoadControl();

		trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());

		exoPlayer = new ExoPlayer.Builder(context)
				.setTrackSelector(trackSelector)
				.setLoadControl(loadControl)
				.build();

		exoPlayer.addListener(new PlayerEventListener());
		exoPlayer.setPlayWhenReady(autoPlay);
		// With a delay, preparation is posted to the main looper; with 0 it runs at once on the
		// caller's thread and no progressTimer is created.
		if (startDelay > 0) {
			progressTimer = new Timer();

			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				prepareSource();
			}, startDelay);
		} else prepareSource();
	}

	/**
	 * Keeps the current autoPlay value.
	 */
	public void init(VASTMedia portraitMedia, VASTMedia landscapeMedia, boolean transitionPending) {
		init(portraitMedia, landscapeMedia, transitionPending, autoPlay);
	}

	/**
	 * Reuses the existing ExoPlayer with new media and restarts from position 0 right away.
	 */
	public void init(VASTMedia portraitMedia,
					 VASTMedia landscapeMedia,
					 boolean transitionPending,
					 boolean autoPlay) {

		this.portraitMedia = portraitMedia;
		this.landscapeMedia = landscapeMedia;
		this.transitionPending = transitionPending;
		this.autoPlay = autoPlay;
		this.seekPosition = 0;

		prepareSource();
	}

	@OptIn(markerClass = UnstableApi.class)
	private void prepareSource() {
		String videoSource = getSourceUrl();
		changeState(State.PREPARE);

		try {
			MediaSource mediaSource = createMediaSource(videoSource);

			exoPlayer.setMediaSource(mediaSource);
			exoPlayer.seekTo(seekPosition);
			exoPlayer.prepare();

		} catch (IllegalStateException e) {
			changeState(State.ERROR);
		}
	}

	@OptIn(markerClass = UnstableApi.class)
	public final MediaSource createMediaSource(String videoSource) {
		Uri videoUri = Uri.parse(videoSource);
		DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
		if (videoUri.getLastPathSegment().contains("m3u8")) {
			DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
			// Chunkless preparation lets HLS prepare from playlist information without first
			// loading media segments where the playlist allows it.
			return new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
					.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
					.setExtractorFactory(extractorFactory)
                    .createMediaSource(MediaItem.fromUri(videoSource));
		} else {
			return new ProgressiveMediaSource.Factory(dataSourceFactory)
					.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(3))
					.createMediaSource(MediaItem.fromUri(videoSource));
		}
	}

	@UnstableApi
	public class PlayerEventListener implements  Player.Listener {

		@OptIn(markerClass = UnstableApi.class)
		public void handlePlaybackState(int playbackState) {
			if (playbackState == Player.STATE_READY) {
				DefaultTrackSelector.Parameters.Builder params = trackSelector.buildUponParameters();

				MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
				if (trackInfo != null) {
					for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
						if (trackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
							TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
							if (trackGroups != null) {
								int qualityIndex = -1;
								int groupIndex = -1;
								// picks the last track of the last group
								for (int i = 0; i < trackGroups.length; i++) {
									TrackGroup trackGroup = trackGroups.get(i);
									for (int j = 0; j < trackGroup.length; j++) {
										qualityIndex = j;
										groupIndex = i;
									}
								}
								// Both indices stay -1 when every group is empty, so no override
								// is set. They come from the last group that has at least one
								// track: with groups of sizes 2 and 3 the override is group 1,
								// track 2.
								if (groupIndex != -1) {
									// Clearing the old override and re-enabling the renderer comes
									// before the new override, so text stays on even if the
									// renderer was disabled.
									params.clearSelectionOverride(rendererIndex, trackGroups);
									params.setRendererDisabled(rendererIndex, false);
									params.setSelectionOverride(
											rendererIndex,
											trackGroups,
											new DefaultTrackSelector.SelectionOverride(groupIndex, qualityIndex));
									trackSelector.setParameters(params.build());
								}
							}
						}
					}
				}

				// Only a READY after prepare reports prepared; one after a rebuffer or seek returns
				// to the state it interrupted.
				if (state == State.BUFFERING && stateBeforeBuffering != null) {
					// Example: PLAYING, then a rebuffer saves PLAYING and moves to BUFFERING, and
					// this READY restores PLAYING without calling onPrepared, so autoPlay does not
					// start playback again.
					changeState(stateBeforeBuffering);
				} else if (state != State.PLAYING && state != State.PAUSED) {
					// This branch also covers BUFFERING entered from PREPARE or READY, where
					// stateBeforeBuffering is null.
					onPrepared(null);
				}
			} else if (playbackState == Player.STATE_BUFFERING) {
				// Only PLAYING or PAUSED is saved; any other state clears it.
				stateBeforeBuffering = state == State.PLAYING || state == State.PAUSED ? state : null;
				changeState(State.BUFFERING);
			} else if (playbackState == Player.STATE_ENDED) {
				// Ends in STOPPED, with the complete listener called.
				onCompletion(null);
			} else if (playbackState == Player.STATE_IDLE && state != State.STOPPED) {
				// IDLE after a failed load is mapped to the error path; the IDLE that follows
				// stop() leaves the state STOPPED.
				onError(null, 0, 0);
			}
		}

		/**
		 * Reached only when an event batch has no state change; an error that also moves the
		 * player to IDLE goes through the IDLE branch instead.
		 */
		public void handlePlayerError(@Nullable PlaybackException playerError) {
			if (playerError != null) {
				playerError.printStackTrace();
			}
			onError(null, 0, 0);
		}

		@Override
		public void onPlaybackStateChanged(int playbackState) {
		}

		@Override
		public void onEvents(@NonNull Player player, Player.Events events) {
			if (events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
				handlePlaybackState(player.getPlaybackState());
			} else if (events.contains(Player.EVENT_PLAYER_ERROR)) {
				handlePlayerError(player.getPlayerError());
			}
		}

		@Override
		public void onIsLoadingChanged(boolean isLoading) {}

		@Override
		public void onIsPlayingChanged(boolean isPlaying) {}

		@Override
		public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {}

		@Override
		public void onPositionDiscontinuity(int reason) {}

		@Override
		public void onRepeatModeChanged(int repeatMode) {}

		@Override
		public void onSeekBackIncrementChanged(long seekBackIncrementMs) {}

		@Override
		public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {}

		@Override
		public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

		@Override
		public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {}

		@Override
		public void onPlayerErrorChanged(@Nullable PlaybackException error) {}

		@Override
		public void onTracksChanged(@NonNull Tracks tracks) {}

		@Override
		public void onPlayerError(@NonNull PlaybackException playerError) {}

		@Override
		public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

		@Override
		public void onLoadingChanged(boolean isLoading) {}

		@Override
		public void onAvailableCommandsChanged(@NonNull Player.Commands availableCommands) {}

		@Override
		public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {}

		@Override
		public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

		@Override
		public void onMediaMetadataChanged(@NonNull MediaMetadata mediaMetadata) {}

		@Override
		public void onPlaylistMetadataChanged(@NonNull MediaMetadata mediaMetadata) {}

		@Override
		public void onTrackSelectionParametersChanged(@NonNull TrackSelectionParameters parameters) {}

		@Override
		public void onAudioAttributesChanged(@NonNull AudioAttributes audioAttributes) {}

		@Override
		public void onAudioSessionIdChanged(int audioSessionId) {}

		@Override
		public void onVolumeChanged(float volume) {}

		@Override
		public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}

		@Override
		public void onDeviceInfoChanged(@NonNull DeviceInfo deviceInfo) {}

		@Override
		public void onCues(@NonNull List<Cue> cues) {}

		@Override
		public void onDeviceVolumeChanged(int volume, boolean muted) {}

		@Override
		public void onVideoSizeChanged(@NonNull VideoSize videoSize) {}

		@Override
		public void onSurfaceSizeChanged(int width, int height) {}

		@Override
		public void onRenderedFirstFrame() {}

		@Override
		public void onCues(@NonNull CueGroup cueGroup) {}

		@Override
		public void onMetadata(@NonNull Metadata metadata) {}

		@Override
		public void onTimelineChanged(@NonNull Timeline timeline, int reason) {}
	}

	/**
	 * Orientation is read at each prepare, so a restart after rotation switches to the other
	 * media.
	 */
	public final String getSourceUrl() {
		return Utils.isPortraitOrientation(context) ? portraitMedia.url : landscapeMedia.url;
	}

	public VASTMedia getPortraitMedia() {
		return portraitMedia;
	}

	public VASTMedia getLandscapeMedia() {
		return landscapeMedia;
	}

	public boolean hasNextTransition() {
		return transitionPending;
	}

	public Player getExoPlayer() {
		return exoPlayer;
	}

	public State getState() {
		return this.state;
	}

	/**
	 * Always null, since playback runs on ExoPlayer.
	 */
	public MediaPlayer getMediaPlayer() {
		return null;
	}

	public int getPosition() {
		return (int) exoPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return (int) exoPlayer.getDuration();
	}

	/**
	 * Returns without change once release has cleared exoPlayer.
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (exoPlayer == null) {
			return;
		}
		changeState(State.READY);
		if (autoPlay) {
			play();
		}
	}

	/**
	 * Called before state is assigned, so getState still returns oldState here; entering PLAYING
	 * pushes one progress update at once.
	 */
	public void onChangeState(State oldState, State newState)
	{
		if (newState == State.PLAYING) {
			dispatchProgress();
		}
	}

	/**
	 * Empty hook that dispatchProgress calls before the progress listener.
	 */
	public void onChangeProgress(int position, int total)
	{
	}

	@Override
	public void setDispatchEnabled(boolean isEnabled) {
	}

	/**
	 * Always false, and setDispatchEnabled ignores its argument.
	 */
	@Override
	public boolean isDispatchEnabled() {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		complete();
		if (needToStart) {
			this.toStart(false);
		}
	}

	/**
	 * ERROR blocks play and toStart; init and restart leave it by going back to PREPARE.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		cancelProgressTimer();
		changeState(State.ERROR);
		return false;
	}

	/**
	 * Control
	 */

	public void resume()
	{
		this.play();
	}

	/**
	 * Ignored in PREPARE, BUFFERING, STOPPED and ERROR. The state becomes PLAYING before ExoPlayer
	 * plays, so the hook's first progress update comes first.
	 */
	public void play()
	{
		if (this.state == State.PAUSED || this.state == State.READY) {
			changeState(State.PLAYING);
			exoPlayer.play();
			startProgressTimer();
		}
	}

	/**
	 * release clears completeListener, so no completion is reported after release.
	 */
	public void complete()
	{
		cancelProgressTimer();
		changeState(State.STOPPED);

		if (completeListener != null) {
			completeListener.onComplete();
		}
	}

	/**
	 * The timer is cancelled even when the state does not change. Pausing during BUFFERING gives
	 * PAUSED, and the later READY leaves it PAUSED.
	 */
	public void pause()
	{
		cancelProgressTimer();

		if (this.state == State.PLAYING || this.state == State.BUFFERING) {
			exoPlayer.pause();
			changeState(State.PAUSED);
		}
	}

	/**
	 * From READY or PREPARE this only cancels the timer; ExoPlayer is not stopped.
	 */
	public void stop()
	{
		cancelProgressTimer();
		if (this.state == State.PLAYING || this.state == State.PAUSED || this.state == State.BUFFERING) {
			exoPlayer.stop();
			changeState(State.STOPPED);
		}
	}

	/**
	 * The state stays the same; the BUFFERING and READY that follow the seek return it to PLAYING
	 * or PAUSED through stateBeforeBuffering.
	 */
	public void rewind()
	{
		if (this.state == State.PLAYING || this.state == State.PAUSED) {
			exoPlayer.seekTo(0);
		}
	}

	/**
	 * Can be called from any thread because release is posted to the main looper and runs later.
	 */
	public void dispose() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(this::release);
	}

	/**
	 * Listeners are cleared before stop, so the STOPPED change it makes is not reported;
	 * afterwards onPrepared and dispatchProgress do nothing.
	 */
	public final void release() {
		stateListener = null;
		progressListener = null;
		completeListener = null;
		stop();
		if (exoPlayer != null)
		{
			exoPlayer.release();
			exoPlayer = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
	}

	/**
	 * Re-prepares from the saved position: PREPARE, then READY through onPrepared, which plays
	 * again only when autoPlay is set.
	 */
	public void restart() {
		this.seekPosition = this.getPosition();
		this.cancelProgressTimer();
		this.prepareSource();
	}

	/**
	 * Skipped in ERROR and PREPARE; READY is set before the seek so that play accepts it.
	 */
	public void toStart(boolean start) {
		if (state != State.ERROR && state != State.PREPARE) {
			changeState(State.READY);
			exoPlayer.seekTo(0);
			if (start) {
				play();
			}
		}
	}

	/**
	 * ExoPlayer takes a volume from 0 to 1.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		exoPlayer.setVolume(volume);
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * The TimerTask runs on the Timer's thread and only posts to mainHandler, so dispatchProgress
	 * runs on the handler's looper.
	 */
	private void startProgressTimer() {
		if (this.mainHandler == null) {
			this.mainHandler = new Handler();
		}
		// A task still running is cancelled first, so only one is ever tracked.
		cancelProgressTimer();

		this.progressTask = new TimerTask() {
			@Override
            public void run() {
                mainHandler.post(() -> onProgressTick());
			}

			private void onProgressTick() {
				VideoPlayer.this.dispatchProgress();
			}
		};

		// First tick at once, then every 500 ms until the task is cancelled.
		this.progressTimer.schedule(progressTask, 0, progressIntervalMs);
	}

	/**
	 * Only the task is cancelled; the Timer is kept for the next play, and a tick already posted
	 * may still run once.
	 */
	private void cancelProgressTimer() {
		if (this.progressTask != null) {
			this.progressTask.cancel();
			this.progressTask = null;
		}
	}

	/**
	 * Setting the same state again does nothing, so listeners hear each change once: hook first,
	 * then assignment, then listener.
	 */
	public void changeState(State newState) {
		if (state != newState) {
			onChangeState(state, newState);
			state = newState;

			if (stateListener != null) {
				stateListener.onStateChange(newState);
			}
		}
	}

	private void dispatchProgress() {
		if (exoPlayer != null) {
			onChangeProgress((int) exoPlayer.getCurrentPosition(), (int) exoPlayer.getDuration());
		}
		if (progressListener != null && exoPlayer != null) {
			progressListener.onProgressChange((int) exoPlayer.getCurrentPosition(), (int) exoPlayer.getDuration());
		}
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void setCompleteListener(CompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * A name of "main" gives "Adman.VideoPlayer.main"; a null or empty name gives TAG alone.
	 */
	public void setName(String name) {
		this.name = name;
		this.fullName = name != null && !name.isEmpty() ?
				VideoPlayer.TAG + "." + name : VideoPlayer.TAG;
	}

	public void setNeedToStart(boolean needToStart) {
		this.needToStart = needToStart;
	}
}
