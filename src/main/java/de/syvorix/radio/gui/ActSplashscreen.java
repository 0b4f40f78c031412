/*
 * Shows a full-width web ad on launch. It loads the splash URL, then resizes the page and its
 * container to the view width once loading finishes. Loading a click URL opens it externally and
 * closes the screen. A load error or the next button also closes it, with a slide-down exit
 * animation.
 */
package de.syvorix.radio.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.syvorix.R;

public class ActSplashscreen extends Activity {

	private WebView	mWebview;
	private RelativeLayout mRlWebview;


	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splashscreen);

		mWebview 				= findViewById(R.id.splashscreen_wv_banner);
		mRlWebview				= findViewById(R.id.splashscreen_rl_webview);
		Button btnNext			= findViewById(R.id.splashscreen_btn_next);
		
		String url = getString(R.string.www_ad_splash);

		mWebview.loadUrl(url);
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Web-Banner fill whole screen
				final int PIC_WIDTH = 260;
				// Measured after the page finishes, when the view has a real width, e.g. 780 px
				// gives 780 / 260 * 100 = 300 percent.
				int width = mWebview.getWidth();	
				double scale = (double) width / PIC_WIDTH * 100d;

				mWebview.setPadding(0, 0, 0, 0);
				mWebview.setInitialScale((int) scale);

				// RelativeLayout hat nun die volle Bildschirmbreite -> Die Werbung erfüllt nun die komplette Fenstergröße:
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRlWebview.getWidth(), mRlWebview.getWidth());
				params.addRule(RelativeLayout.BELOW, R.id.splashscreen_tv_presented);
				mRlWebview.setLayoutParams(params);

				// Den Ladescreen ausblenden
				findViewById(R.id.splashscreen_pb_webview).setVisibility(View.GONE);
				
			}
			
	        // A resource under the ck.php delivery path is opened in an external viewer and the
	        // splash closes, returning to the main activity.
	        public void onLoadResource(WebView view, String url) {
				if (url.startsWith("http://ads.station.example/adserver/www/delivery/ck.php")
						|| url.startsWith("https://ads.station.example/adserver/www/delivery/ck.php")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					finish();
				}
	            super.onLoadResource(view, url);
	        }
	        
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the splash closes at once rather than showing an empty page.
				finish();
				overridePendingTransition(0, R.anim.slide_out_down);
	        }
	    });	
		
		// Schließt den Splashscreen
		btnNext.setOnClickListener(new View.OnClickListener() {
			// Passing 0 as the enter animation leaves the screen underneath unanimated while the
			// splash slides down.
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.slide_out_down);
			}
		});


	}
}
