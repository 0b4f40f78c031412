package de.syvorix.radio.stream;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import de.syvorix.R;
import de.syvorix.radio.IStreamService;
import de.syvorix.radio.IStreamState;

/**
 * Spielt den Stream eines Senders mit dem MediaPlayer ab und meldet jeden Wiedergabezustand an
 * den Callback.
 */
public class StreamService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	/** Nothing plays: before the first start, after stop and at the end of the stream. */
	public static final int STATE_STOPPED = 1;
	/** The stream is being connected and buffered. */
	public static final int STATE_PREPARING = 2;
	public static final int STATE_PLAYING = 3;
	/** The stream could not be opened or broke off. */
	public static final int STATE_ERROR = 4;

	private MediaPlayer mPlayer;
	private IStreamState mCallback;
	private int mState = STATE_STOPPED;

	private final IStreamService.Stub mBinder = new IStreamService.Stub() {

		public void setStateCallback(IStreamState callback) {
			mCallback = callback;
			// A new client learns at once what the (started) service is doing.
			setState(mState);
		}

		public void init(int station) {
			play(station);
		}

		public void stop() {
			release();
			setState(STATE_STOPPED);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The last client is gone: its callback, and the screen behind it, are let go.
		mCallback = null;
		return false;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Startet den Stream des Senders (Index in stream_urls).
	 */
	@SuppressWarnings("deprecation")
	private void play(int station) {
		release();
		String url = getResources().getStringArray(R.array.stream_urls)[station];

		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);
		try {
			mPlayer.setDataSource(url);
		} catch (Exception e) {
			release();
			setState(STATE_ERROR);
			return;
		}
		setState(STATE_PREPARING);
		mPlayer.prepareAsync();
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(STATE_PLAYING);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		setState(STATE_ERROR);
		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		release();
		setState(STATE_STOPPED);
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setState(int state) {
		mState = state;
		if (mCallback != null) {
			try {
				mCallback.onStateChanged(state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
