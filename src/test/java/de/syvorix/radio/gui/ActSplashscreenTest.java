/*
 * Robolectric tests of ActSplashscreen's ad WebView. setUp builds a fully set-up activity and
 * takes its WebViewClient, so the tests call its callbacks directly, as the web view would. The
 * first test checks how the frame is laid out once the page has finished, and that the next button
 * closes the activity; the second checks that ck.php clicks and load errors close it.
 */
package de.syvorix.radio.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import de.syvorix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActSplashscreenTest {

	private ActSplashscreen splash;
	private WebView ad;
	private WebViewClient client;

	@Before
	public void setUp() {
		splash = Robolectric.buildActivity(ActSplashscreen.class).setup().get();
		ad = (WebView) splash.findViewById(R.id.splashscreen_wv_banner);
		client = shadowOf(ad).getWebViewClient();
	}

	@Test
	public void adPageIsSquaredBelowPresentedWhenFinishedAndNextCloses() {
		String url = splash.getString(R.string.www_ad_splash);
		assertEquals(url, shadowOf(ad).getLastLoadedUrl());
		View frame = splash.findViewById(R.id.splashscreen_rl_webview);
		int width = frame.getWidth();
		// The frame is already laid out, so its width is positive before the page finishes.
		assertTrue(width > 0);
		// Once the page finishes, the frame becomes a square as high as its width and sits below
		// the presented text, and the progress bar is hidden.
		client.onPageFinished(ad, url);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frame.getLayoutParams();
		assertEquals(width, params.width);
		assertEquals(width, params.height);
		// getRules indexed by BELOW holds the id of the view the frame is anchored under.
		assertEquals(R.id.splashscreen_tv_presented, params.getRules()[RelativeLayout.BELOW]);
		assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_pb_webview).getVisibility());

		splash.findViewById(R.id.splashscreen_btn_next).performClick();
		assertTrue(splash.isFinishing());
		// The activity closes with the slide_out_down exit animation.
		assertEquals(R.anim.slide_out_down, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void ckPhpClickOpensViewerAndClosesAndLoadErrorCloses() {
		// A ck.php address on another host neither opens a viewer nor closes the splash.
		client.onLoadResource(ad, "https://other.example/adserver/www/delivery/ck.php");
		assertFalse(splash.isFinishing());
		// The click is plain http here, unlike the banner test's https.
		String click = "http://ads.station.example/adserver/www/delivery/ck.php?oaparams=2";
		client.onLoadResource(ad, click);
		assertEquals(Uri.parse(click), shadowOf(splash).getNextStartedActivity().getData());
		assertTrue(splash.isFinishing());

		// Builds a fresh splash, because the previous one is already finishing.
		setUp();
		client.onReceivedError(ad, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://ads.station.example/");
		// A load error closes the splash with the same exit animation as the next button.
		assertTrue(splash.isFinishing());
		assertEquals(R.anim.slide_out_down, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
	}
}
