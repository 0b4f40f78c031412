/*
 * Drives the action bar's play item from the stream service's playback state and turns taps on it
 * into start or stop calls. The activity forwards its menu callbacks here and passes each state
 * the service reports to setPlaybackState, while showState alone maps mState to the item's title
 * and the progress spinner.
 */
package de.syvorix.radio.gui.utils;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.syvorix.R;
import de.syvorix.radio.IStreamService;
import de.syvorix.radio.gui.ActMain;
import de.syvorix.radio.stream.StreamService;

/**
 * ActionBar und Optionsmenü: Play/Stop über den StreamService der Activity.
 */
public class MenuHelper {

	private final ActMain mActivity;
	private final ActionBar mActionBar;
	/**
	 * Null until onCreateOptionsMenu runs; until then showState still updates the spinner but
	 * skips the title.
	 */
	private MenuItem mPlayItem;
	/**
	 * Last reported state; it picks both the title and whether a tap starts or stops playback.
	 */
	private int mState = StreamService.STATE_STOPPED;

	public MenuHelper(ActMain activity, ActionBar actionBar) {
		mActivity = activity;
		mActionBar = actionBar;
	}

	@SuppressWarnings("deprecation")
	public void initActionBar() {
		mActionBar.setTitle(R.string.app_name);
		mActionBar.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.syvorix_red)));
	}

	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.main, menu);
		mPlayItem = menu.findItem(R.id.menu_play);
		// Applies the current state at once, so a menu built while the stream is playing already
		// reads stop.
		showState();
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_play)
			return false;

		// Null until the service connection is established.
		IStreamService streamService = mActivity.getStreamService();
		if (streamService != null) {
			try {
				// A tap after an error starts the selected station again, and a tap while
				// preparing stops it, which cancels the connection.
				if (mState == StreamService.STATE_STOPPED || mState == StreamService.STATE_ERROR)
					streamService.init(mActivity.getSelectedStation());
				else
					streamService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * States arrive on the binder's thread; the menu is changed on the UI thread.
	 */
	public void setPlaybackState(final int state) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mState = state;
				showState();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void showState() {
		// Turns the indeterminate progress indicator on while the stream connects
		mActivity.setProgressBarIndeterminateVisibility(mState == StreamService.STATE_PREPARING);
		if (mPlayItem == null)
			return;
		if (mState == StreamService.STATE_PREPARING)
			mPlayItem.setTitle(R.string.menu_connecting);
		else if (mState == StreamService.STATE_PLAYING)
			mPlayItem.setTitle(R.string.menu_stop);
		else
			mPlayItem.setTitle(R.string.menu_play);
	}
}
