/*
 * Hosts the radio app's main screen: it shows the splash screen when due, sets up the action bar
 * and start fragment, loads an ad banner into a WebView when online, and handles push notification
 * events. It starts and binds the stream service. When the binder arrives, it registers a state
 * listener that forwards each playback state to the menu helper and to every Handler registered
 * through addStateCallback. Fragments reach the service through getStreamService. Push events
 * arrive either as broadcasts or as extras on the launch intent. checkMessage shows them, and
 * resetIntentValues then strips the handled extra so the next onResume does not show it again.
 */
package de.syvorix.radio.gui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;

import de.syvorix.R;
import de.syvorix.radio.IStreamService;
import de.syvorix.radio.IStreamState;
import de.syvorix.radio.gui.utils.FragmentUtil;
import de.syvorix.radio.gui.utils.MenuHelper;
import de.syvorix.radio.stream.StreamService;
import de.syvorix.radio.utils.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ActMain extends FragmentActivity {

	/**
	 * Created lazily in onResume, so it is null during onCreate; onBackPressed relies on onResume
	 * having run first.
	 */
	private FragmentUtil 	mFragmentUtil;
	private MenuHelper 		menuHelper;

	private WebView mWebview;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init PushWoosh
		initPushWoosh();

		// Init Flurry app tracking
		FlurryAgent.init(this, getString(R.string.flurry_key));

		// Init ActionBar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Init Splashscreen
		startSplashscreen();

		// Built before setContentView; onResume rebuilds it only if it is null.
		menuHelper = new MenuHelper(this, getActionBar());
		menuHelper.initActionBar();

		setContentView(R.layout.act_main);

		// Init Playerservice
		Intent serviceIntent = new Intent(this, StreamService.class);
		// Starting as well as binding keeps the service running after onDestroy unbinds it; the
		// bind delivers the binder to serviceConnection asynchronously.
		startService(serviceIntent);
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

		// Init WebView mit Werbebanner
		mWebview = findViewById(R.id.main_wv_werbebanner);

		// Offline, the banner is set to GONE so it takes no layout space at all.
		if (ConnectionUtil.isOnline(getApplicationContext())) {
			mWebview.loadUrl(getString(R.string.www_ad_banner));

			mWebview.setBackgroundColor(getResources().getColor(R.color.syvorix_red));
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebview.getSettings().setLoadWithOverviewMode(true);
			mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Web-Banner fill whole screen
			final int PIC_WIDTH = 320;
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			// Scales the fixed-width banner to the display width, e.g. a 1080 px display gives
			// 1080 / 320 * 100 = 337.5, truncated to 337 percent.
			double scale = (double) width / PIC_WIDTH * 100d;

			mWebview.setPadding(0, 0, 0, 0);
			mWebview.setInitialScale((int) scale);

			// Klicks auf den Banner extern öffnen, bei Ladefehlern Banner ausblenden
			mWebview.setWebViewClient(new WebViewClient() {

				public void onLoadResource(WebView view, String url) {
					// A resource under this ck.php delivery path is opened in an external viewer,
					// and the banner is reloaded so the WebView returns to the ad.
					if (url.startsWith("http://ads.station.example/adserver/www/delivery/ck.php")
							|| url.startsWith("https://ads.station.example/adserver/www/delivery/ck.php")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);

						// Werbebanner aktualisieren
						mWebview.loadUrl(getString(R.string.www_ad_banner));
					}
					if (url.endsWith(".png")) {
					}
					super.onLoadResource(view, url);
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// INVISIBLE rather than GONE keeps the banner's layout space after a load
					// error.
					mWebview.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			mWebview.setVisibility(View.GONE);
		}

		// Falls die Activity mit dem Extra zum Abspielen aufgerufen wurde, wird
		// der Player gestartet
		// Only flags playback here; it starts once the stream service connects.
		if (getIntent().getBooleanExtra(getString(R.string.intent_radio_play), false))
			startRadio = true;
	}

	/**
	 * Pushwoosh-Initialisierung
	 */
	private void initPushWoosh() {
		registerReceivers();
		PushManager pushManager = PushManager.getInstance(this);
		// Any exception from startup is swallowed, and registration for push notifications is
		// still attempted afterwards.
		try {
			pushManager.onStartup(this);
		} catch (Exception e) {
			// push notifications are not available or AndroidManifest.xml is not configured properly
		}
		pushManager.registerForPushNotifications();
	}

	protected void onResume() {
		super.onResume();

		if (mFragmentUtil == null) {
			mFragmentUtil = new FragmentUtil();
			mFragmentUtil.initStartFragment(this);
		}
		if (menuHelper == null) {
			menuHelper = new MenuHelper(this, getActionBar());
			menuHelper.initActionBar();
		}
		registerReceivers();
		// Handles push extras carried by the current intent; because resetIntentValues strips the
		// handled extra, a later resume does not show the same toast again.
		checkMessage(getIntent());
	}

	protected void onPause() {
		super.onPause();
		// Push receivers stay registered only between onResume and onPause.
		unregisterReceivers();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate( savedInstanceState);

		// Begins the progress indicator ready state
		setProgressBarIndeterminate(false);
		// Turns off the indeterminate progress indicator
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Zeigt den Splashscreen höchstens einmal pro Stunde an.
	 */
	private void startSplashscreen() {

		// Nur wenn das Device online ist:
		if (ConnectionUtil.isOnline(getApplicationContext()) ) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			// Timestamp laden und aktuellen Timestamp ermitteln.
			long savedTimestamp = sharedPref.getLong(getString(R.string.pref_splashscreen_timestamp), Long.MIN_VALUE);
			long actTimestamp = System.currentTimeMillis();

			// Ist der gespeicherte Timestamp mehr als 1 Stunde (3.600.000 Millisekunden) her?
			if ( actTimestamp > savedTimestamp + (60 * 60 * 1000) ) {

				// Splashscreen aktivieren
				startActivity(new Intent(this, ActSplashscreen.class));
			}

			// Aktuellen Timestamp abspeichern.
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putLong(getResources().getString(R.string.pref_splashscreen_timestamp), actTimestamp );
			editor.commit();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return menuHelper.onCreateOptionsMenu(getMenuInflater(), menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuHelper.onOptionsItemSelected(item);
	}

	public void onBackPressed() {
		// FragmentUtil reports whether it popped a fragment; only when it did not does the default
		// behaviour finish the activity.
		if (!mFragmentUtil.onBackPressed()) // Wenn das Stack kein Fragment mehr
											// hat, wird die Activity beendet.
			super.onBackPressed();
	}

	/**
	 * Null until onServiceConnected runs.
	 */
	private IStreamService streamService;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinding does not stop the service, because it was also started with startService.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Ermittelt ob Intent vom Start kommt oder via Activity
	 */
	@Override
	protected void onNewIntent(Intent _oIntent) {
		super.onNewIntent(_oIntent);
		// Replacing the stored intent lets onResume and resetIntentValues work on the newest
		// intent instead of the launch intent.
		setIntent(_oIntent);
		checkMessage(_oIntent);
	}

	/*
	 * Receiver and Binder for Serviceconnection
	 */
	private int lastState = StreamService.STATE_STOPPED;
	private List<Handler> stateCallbacks = new ArrayList<Handler>();

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			// doNothing
		}

		// Connection callbacks are delivered on the main thread after onCreate returns, so
		// startRadio has already been set from the launch intent by then.
		public void onServiceConnected(ComponentName name, IBinder service) {
			streamService = IStreamService.Stub.asInterface(service);
			try {
				streamService
						.setStateCallback(new IStreamState.Stub() {
							@Override
							public void onStateChanged(int state)
									throws RemoteException {
								// Stores the state before fanning out, so a handler added during
								// the fan-out still receives the new value.
								lastState = state;
								menuHelper.setPlaybackState(state);
								for (Handler a_callback : stateCallbacks) {
									a_callback.sendEmptyMessage(state);
								}
							}
						});
				// Start playback if the activity was opened with the play extra
				if (startRadio)
					streamService.init(0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The handler gets the state as the what field of an empty message, both for this initial
	 * state and for every later change.
	 */
	public void addStateCallback(Handler oCallBack) {
		stateCallbacks.add(oCallBack);
		// Sends the last known state at once. Before the service reports any state, that is the
		// initial STATE_STOPPED.
		oCallBack.sendEmptyMessage(lastState);
	}

	public void removeStateCallback(Handler oCallBack) {
		stateCallbacks.remove(oCallBack);
	}

	/**
	 * Stream-Layer
	 * 
	 * @return stream service
	 */
	public IStreamService getStreamService() {
		// Returns null until the service is connected, so callers must check before use.
		return streamService;
	}

	// Activity request codes
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	private static final int GALLERY_IMAGE_ACTIVITY_REQUEST_CODE = 110;
	private static final int GALLERY_VIDEO_ACTIVITY_REQUEST_CODE = 210;
	private int selectedStation = 0;
	private boolean startRadio = false;

	/*
	 * Pushwoosh
	 */

	public void registerReceivers() {
		//Intent filter for received push messages
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		// Only senders holding this package's C2D_MESSAGE permission can deliver push message
		// broadcasts to mReceiver.
		registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		//Unregister receivers on pause
		try {
			// unregisterReceiver throws if the receiver is not registered; swallowing that lets
			// onPause run even when registration did not happen.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass.
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			//pass through
		}		
	}

	//Registration receiver
	BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			// Registration results arrive as intents with the same event extras, so they share the
			// push intent handling.
			checkMessage(intent);
		}
	};

	//Push message receiver
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// "pw_data_json_string" contains JSON payload of push notification.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};

	/**
	 * Push-Messages werden gecheckt
	 * 
	 * @param _oIntent Intent
	 */
	private void checkMessage(Intent _oIntent) {
		// The extras are checked in a fixed order, and only the first one that matches is acted
		// on.
		if (_oIntent != null) {
			if (_oIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
				// A fresh FragmentUtil is used here instead of mFragmentUtil to open the news
				// fragment.
				FragmentUtil fragmentUtil = new FragmentUtil();
				fragmentUtil.startFragment(getString(R.string.nav_nachrichten));
				showMessage("push message is " + _oIntent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			} else if (_oIntent.hasExtra("REGISTER_EVENT")) {
				showMessage("register");
			} else if (_oIntent.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");
			} else if (_oIntent.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (_oIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}
			resetIntentValues();
		}
	}

	/**
	 * Removes the first push event extra found from the activity's intent.
	 */
	private void resetIntentValues() {
		// Uses the same order as checkMessage, so the extra that was just handled is the one
		// removed.
		Intent main_oIntent = getIntent();
		if (main_oIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			main_oIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (main_oIntent.hasExtra("REGISTER_EVENT")) {
			main_oIntent.removeExtra("REGISTER_EVENT");
		} else if (main_oIntent.hasExtra("UNREGISTER_EVENT")) {
			main_oIntent.removeExtra("UNREGISTER_EVENT");
		} else if (main_oIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			main_oIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (main_oIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			main_oIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}
		setIntent(main_oIntent);
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public int getSelectedStation() {
		return this.selectedStation;
	}

	public void setSelectedStation(int selectedStation) {
		this.selectedStation = selectedStation;
	}
}
