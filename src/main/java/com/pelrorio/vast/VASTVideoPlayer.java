/*
 * Adds VAST tracking to a video player: playback progress, state transitions and completion are
 * translated into dispatcher events. Progress is read from the underlying ExoPlayer rather than
 * the callback arguments, and every whole second and percent step passed since the last update is
 * reported once, using two counter fields. READY to PLAYING sends impression and start, PLAYING to
 * PAUSED sends pause, PAUSED to PLAYING sends resume, and entering ERROR sends error. Dispatching
 * can be switched on or off and starts off when the dispatcher is null.
 */
package com.pelrorio.vast;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.player.VideoPlayer;
import com.pelrorio.vast.model.VASTEvent;
import com.pelrorio.vast.model.VASTMedia;

import okhttp3.ix4;

public class VASTVideoPlayer extends VideoPlayer {
    protected final VASTDispatcher dispatcher;
    public int reportedPercent;
    public int reportedSeconds;
    public boolean dispatchEnabled;

    public VASTVideoPlayer(Context context, VASTMedia media, VASTMedia fallbackMedia, boolean looped, VASTDispatcher dispatcher) {
        super(context, media, fallbackMedia, looped, true);
        this.dispatcher = dispatcher;
        this.reportedSeconds = 0;
        this.reportedPercent = 0;
        // A null dispatcher keeps all event calls skipped until dispatching is enabled.
        this.dispatchEnabled = dispatcher != null;
    }

    public VASTVideoPlayer(Context context, VASTMedia media, VASTMedia fallbackMedia, boolean looped, VASTDispatcher dispatcher, boolean muted, IAudioPlayer.StateListener stateListener, IAudioPlayer.ProgressListener progressListener, IAudioPlayer.CompleteListener completeListener) {
        super(context, media, fallbackMedia, looped, muted, 3, stateListener, progressListener, completeListener);
        this.dispatcher = dispatcher;
        this.reportedSeconds = 0;
        this.reportedPercent = 0;
        this.dispatchEnabled = dispatcher != null;
    }

    @Override
    public boolean isDispatchEnabled() { return this.dispatchEnabled; }

    /**
     * Asks ExoPlayer directly instead of tracking state here.
     */
    public boolean isPlaying() { return this.exoPlayer.isPlaying(); }

    @Override
    public void onChangeProgress(int positionMsec, int durationMsec) {
        super.onChangeProgress(positionMsec, durationMsec);

        // getCurrentPosition returns milliseconds as a long, and dividing by 1000L truncates
        // before rounding, so 2999 ms counts as second 2.
        int reportedSeconds = Math.round(this.exoPlayer.getCurrentPosition() / 1000L);
        int reportedPercent = ix4.a(this.exoPlayer.getCurrentPosition(), this.exoPlayer.getDuration(), 100.0f);

        if (this.dispatchEnabled) {
            // Catches up on every skipped second, e.g. stored 1 and current 4 reports 2, 3 and 4;
            // a backward seek reports nothing.
            for (int reportedSecond = this.reportedSeconds + 1; reportedSecond <= reportedSeconds; ++reportedSecond) {
                this.dispatcher.onProgress(reportedSecond);
            }

            for (int reportedPercentPointer = this.reportedPercent + 1; reportedPercentPointer <= reportedPercent; ++reportedPercentPointer) {
                this.dispatcher.onProgressPercent(reportedPercentPointer);
            }
        }

        // Stored regardless of dispatchEnabled, so steps passed while disabled are never replayed.
        this.reportedSeconds = reportedSeconds;
        this.reportedPercent = reportedPercent;
    }

    @Override
    public void onChangeState(IAudioPlayer.State oldState, IAudioPlayer.State newState) {
        super.onChangeState(oldState, newState);
        if (this.dispatchEnabled) {
            // Only a start from READY produces impression and start; later PAUSED to PLAYING
            // transitions count as resume.
            if (oldState == IAudioPlayer.State.READY && newState == IAudioPlayer.State.PLAYING) {
                this.dispatcher.dispatch(VASTEvent.impression);
                this.dispatcher.dispatch(VASTEvent.start);
            }

            if (oldState == IAudioPlayer.State.PLAYING && newState == IAudioPlayer.State.PAUSED) {
                this.dispatcher.dispatch(VASTEvent.pause);
            }

            if (oldState == IAudioPlayer.State.PAUSED && newState == IAudioPlayer.State.PLAYING) {
                this.dispatcher.dispatch(VASTEvent.resume);
            }

            if (newState == IAudioPlayer.State.ERROR) {
                this.dispatcher.dispatch(VASTEvent.error);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The complete event goes out before the base class handles completion.
        if (this.dispatchEnabled) {
            this.dispatcher.dispatch(VASTEvent.complete);
        }

        super.onCompletion(mediaPlayer);
    }

    @Override
    public void setDispatchEnabled(boolean dispatchEnabled) {
        this.dispatchEnabled = dispatchEnabled;
    }
}
