/*
 * Robolectric tests of ActMain, driven through RadioHost's launch, intent and menuItems helpers.
 * They cover the action bar, the StreamService start and binding, the banner online and offline,
 * the rule for when the splash shows, banner clicks and load errors, playback states sent to
 * Handler callbacks, the back stack, and the push receivers and push extras. setUp puts the host
 * online and captures each MediaPlayer the app creates. The recorder stores the what code of each
 * state in states. Time moves only when a test idles the main looper, through prepare or idle.
 */
package de.syvorix.radio.gui;

import static org.junit.Assert.*;
import static de.syvorix.radio.RadioHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.syvorix.Manifest;
import de.syvorix.R;
import de.syvorix.radio.RadioHost;
import de.syvorix.radio.stream.StreamService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

	private Application app;
	/**
	 * The last MediaPlayer the app created, set by the create listener in setUp; it stays null
	 * until the app makes one.
	 */
	private MediaPlayer player;
	/**
	 * The what codes in the order the recorder handled them; the recorder runs on the main looper,
	 * so entries appear only once that looper runs.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			states.add(msg.what);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts online; a test goes offline by clearing the active network info.
		RadioHost.setUp(true);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = mp;
			}
		});
	}

	@Test
	public void startShowsActionBarBindsStreamServiceAndLoadsRedBannerOnline() {
		ActMain activity = launch(intent(false)).get();
		assertEquals(s(R.string.app_name), activity.getActionBar().getTitle());
		// The service is started as well as bound, and getStreamService shows the binding has
		// arrived.
		assertEquals(StreamService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(activity.getStreamService());
		WebView banner = (WebView) activity.findViewById(R.id.main_wv_werbebanner);
		assertEquals(s(R.string.www_ad_banner), shadowOf(banner).getLastLoadedUrl());
		assertEquals(app.getResources().getColor(R.color.syvorix_red), shadowOf(banner).getBackgroundColor());
		assertEquals(View.VISIBLE, banner.getVisibility());

		// A null active network is how offline is set up; the second launch then hides the banner
		// with GONE.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ActivityController<ActMain> offline = launch(intent(false));
		assertEquals(View.GONE, offline.get().findViewById(R.id.main_wv_werbebanner).getVisibility());
		// Destroying the offline activity unbinds exactly one connection, because the first
		// activity is still alive.
		offline.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void splashShowsOnlineWhenTheLastOnlineStartIsOverAnHourOld() {
		long before = System.currentTimeMillis();
		// With no stamp stored, the splash shows and the launch stores a stamp no earlier than
		// before.
		assertTrue("absent", splashOnStart(null));
		assertTrue(stored() >= before);
		// 59 minutes is under the hour, so there is no splash; 61 minutes is over it, so the
		// splash shows.
		assertFalse("under an hour", splashOnStart(59));
		assertTrue("over an hour", splashOnStart(61));

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Offline there is no splash even at 61 minutes, and the stored stamp stays the old one,
		// earlier than before.
		assertFalse("offline", splashOnStart(61));
		assertTrue(stored() < before);
	}

	@Test
	public void onlyCkPhpOpensViewerAndReloadsBannerAndLoadErrorHidesIt() {
		ActMain activity = launch(intent(false)).get();
		// Takes out the splash this launch recorded, so later checks see only what the click
		// starts.
		shadowOf(app).getNextStartedActivity(); // the splash
		WebView banner = (WebView) activity.findViewById(R.id.main_wv_werbebanner);
		// A ck.php address on another host, with no click URL loaded, starts no activity.
		shadowOf(banner).getWebViewClient().onLoadResource(banner, "https://other.example/adserver/www/delivery/ck.php");
		assertNull(shadowOf(app).getNextStartedActivity());

		String click = "https://ads.station.example/adserver/www/delivery/ck.php?oaparams=2";
		// Loading the click first makes it the last loaded URL, so the check below proves the
		// banner was loaded again with www_ad_banner.
		banner.loadUrl(click);
		shadowOf(banner).getWebViewClient().onLoadResource(banner, click);
		assertEquals(Uri.parse(click), shadowOf(app).getNextStartedActivity().getData());
		assertEquals(s(R.string.www_ad_banner), shadowOf(banner).getLastLoadedUrl());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP; a load error makes the banner INVISIBLE, not GONE
		// as on an offline start.
		shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "host lookup", click);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void playExtraPlaysStationZeroAndReportsEveryState() {
		ActMain activity = launch(intent(true)).get();
		// The callback is added before prepare runs the looper, so the recorder gets both states
		// of the start.
		activity.addStateCallback(recorder);
		prepare();
		assertEquals(Arrays.asList(StreamService.STATE_PREPARING, StreamService.STATE_PLAYING), states);
		assertTrue(player.isPlaying());
		// The play extra picks the first entry of stream_urls.
		String station0 = app.getResources().getStringArray(R.array.stream_urls)[0];
		assertEquals(DataSource.toDataSource(station0), shadowOf(player).getDataSource());
		assertEquals(s(R.string.menu_stop), menuTitle(activity));

		// With the callback removed before the stop, states stays at two entries.
		activity.removeStateCallback(recorder);
		menuItems(activity).get(0).performClick();
		idle();
		// END is the MediaPlayer state after release, so stopping released the player.
		assertEquals(State.END, shadowOf(player).getState());
		assertEquals(2, states.size());
	}

	@Test
	public void menuItemStartsPlaybackAndShowsStatesFromTheBinderThreadOnTheUiThread() throws Exception {
		final ActMain activity = launch(intent(false)).get();
		activity.addStateCallback(recorder);
		assertEquals(s(R.string.menu_play), menuTitle(activity));
		menuItems(activity).get(0).performClick();
		// The title changes as soon as the item is clicked, before the looper runs.
		assertEquals(s(R.string.menu_connecting), menuTitle(activity));
		prepare();
		assertEquals(s(R.string.menu_stop), menuTitle(activity));

		// stop is called from another thread, as a binder call would be; the title only changes
		// after idle, so the state is posted to the UI thread.
		Thread binder = new Thread() {
			public void run() {
				try {
					activity.getStreamService().stop();
				} catch (RemoteException e) {
				}
			}
		};
		binder.start();
		binder.join();
		assertEquals(s(R.string.menu_stop), menuTitle(activity));
		idle();
		assertEquals(s(R.string.menu_play), menuTitle(activity));
		// The recorder also got the state sent from the other thread, once the looper ran.
		assertEquals(Arrays.asList(1, 2, 3, 1), states);
	}

	@Test
	public void backPopsTheFragmentStackThenCloses() {
		ActivityController<ActMain> controller = launch(intent(false));
		ActMain activity = controller.get();
		assertEquals(s(R.string.nav_radio), shownNav(activity));
		// A PUSH_RECEIVE_EVENT extra on a new intent puts the news screen on top of the radio
		// screen.
		controller.newIntent(intent(false).putExtra("PUSH_RECEIVE_EVENT", "{}"));
		idle();
		assertEquals(s(R.string.nav_nachrichten), shownNav(activity));

		// The first back pops back to radio without finishing; the second, with one screen left,
		// finishes the activity.
		activity.onBackPressed();
		idle();
		assertEquals(s(R.string.nav_radio), shownNav(activity));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushReceiversLiveFromResumeToPause() {
		ActivityController<ActMain> controller = launch(intent(false));
		// Both actions start with the package name, which is the form the receivers' filters must
		// match.
		Intent push = new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		Intent register = new Intent(app.getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION");
		assertTrue(shadowOf(app).hasReceiverForIntent(push));
		// Each receiver registered for the push action requires the C2D_MESSAGE permission.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.intentFilter.hasAction(push.getAction()))
				assertEquals(Manifest.permission.C2D_MESSAGE, wrapper.broadcastPermission);
		app.sendBroadcast(push.putExtra("pw_data_json_string", "{\"a\":1}"));
		idle();
		assertEquals("push message is {\"a\":1}", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(register.putExtra("PUSH_RECEIVE_EVENT", "{}"));
		idle();
		assertEquals(s(R.string.nav_nachrichten), shownNav(controller.get()));
		assertEquals("push message is {}", ShadowToast.getTextOfLatestToast());

		// Pausing unregisters both receivers, and resuming registers them again.
		controller.pause();
		assertFalse(shadowOf(app).hasReceiverForIntent(push) || shadowOf(app).hasReceiverForIntent(register));
		controller.resume();
		assertTrue(shadowOf(app).hasReceiverForIntent(push) && shadowOf(app).hasReceiverForIntent(register));
	}

	@Test
	public void eachPushExtraIsHandledOnceOnResumeAndOnNewIntent() {
		for (String extra : Arrays.asList("PUSH_RECEIVE_EVENT", "REGISTER_EVENT", "UNREGISTER_EVENT",
				"REGISTER_ERROR_EVENT", "UNREGISTER_ERROR_EVENT")) {
			ActivityController<ActMain> controller = launch(intent(false).putExtra(extra, "x"));
			// The extra is removed from the activity's intent once it is handled, whether it came
			// at launch or in a new intent.
			assertFalse(extra, controller.get().getIntent().hasExtra(extra));
			controller.newIntent(intent(false).putExtra(extra, "y"));
			assertFalse(extra, controller.get().getIntent().hasExtra(extra));
			// the next resume does not open the news again
			controller.pause().resume();
			idle();
			// Only PUSH_RECEIVE_EVENT adds back stack entries: one for the launch and one for the
			// new intent, and the resume adds none.
			assertEquals(extra.equals("PUSH_RECEIVE_EVENT") ? 2 : 0,
					controller.get().getSupportFragmentManager().getBackStackEntryCount());
		}
	}

	/** Starts ActMain with the splash timestamp this many minutes old (null: none stored). */
	private boolean splashOnStart(Integer minutesAgo) {
		// For example, 61 minutes gives 61 × 60 × 1000 = 3,660,000 ms before now; the L makes the
		// last multiplication long.
		if (minutesAgo != null)
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putLong(s(R.string.pref_splashscreen_timestamp), System.currentTimeMillis() - minutesAgo * 60 * 1000L).commit();
		Intent next = shadowOf(launch(intent(false)).get()).getNextStartedActivity();
		// True only when the next started activity is the splash.
		return next != null && ActSplashscreen.class.getName().equals(next.getComponent().getClassName());
	}

	private long stored() {
		// Returns 0 when no stamp is stored.
		return PreferenceManager.getDefaultSharedPreferences(app).getLong(s(R.string.pref_splashscreen_timestamp), 0);
	}

	private String s(int id) {
		return app.getString(id);
	}

	private void prepare() {
		// Runs every main-looper message due within PREPARE_MS.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PREPARE_MS));
	}

	private static String menuTitle(ActMain activity) {
		// The first menu item carries the play, connecting or stop title.
		return menuItems(activity).get(0).getText().toString();
	}

	private static String shownNav(ActMain activity) {
		return ((TextView) activity.findViewById(R.id.nav_tv_title)).getText().toString();
	}
}
