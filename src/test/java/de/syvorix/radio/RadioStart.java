/*
 * Launches ActMain in a Robolectric host, runs the main looper for a second, then prints what
 * ActMain shows and what any splash activity it started shows, and saves ActMain's window as a
 * PNG. show prints the action bar title and the menu items from RadioHost.menuItems, then hands
 * the content view to print, which walks the view tree recursively with a deeper indent at each
 * level. System properties choose the online state, the play extra and the output file.
 */
package de.syvorix.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.syvorix.radio.gui.ActMain;
import de.syvorix.radio.gui.ActSplashscreen;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the radio app as Android does and prints what the screen shows (README, "The radio app").
 * Options: -Dradio.play=true (the play extra), -Dradio.online=false, -Dradio.png=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioStart {

	@Test
	public void start() throws Exception {
		// Online unless radio.online is exactly "false": an unset property or any other value
		// keeps the host online.
		RadioHost.setUp(!"false".equals(System.getProperty("radio.online")));
		// Boolean.getBoolean is true only when radio.play is set to "true", ignoring case.
		ActMain activity = RadioHost.launch(RadioHost.intent(Boolean.getBoolean("radio.play"))).get();
		// a second of the app's time: long enough for the stream to get ready
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(activity);
		// getNextStartedActivity removes the start it returns, so the splash is shown at most
		// once; it is null when ActMain started nothing.
		Intent splash = shadowOf(activity).getNextStartedActivity();
		if (splash != null) {
			System.out.println("started on top:");
			// Robolectric only records the start, so the splash is built by hand from its recorded
			// intent.
			show(Robolectric.buildActivity(ActSplashscreen.class, splash).setup().get());
		}

		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out with a nonzero size, or createBitmap throws; NATIVE
		// graphics mode makes the draw paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = System.getProperty("radio.png", "target/radio-start.png");
		// The default path is relative to the working directory, and its folder must already
		// exist.
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("PNG: " + file);
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.println("action bar: \"" + activity.getActionBar().getTitle() + "\"");
		for (TextView item : RadioHost.menuItems(activity))
			System.out.println("  menu item: \"" + item.getText() + "\"");
		// Starting at android.R.id.content prints the app's own layout and leaves out the window
		// decor.
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// getResourceEntryName throws for an id that has no resource entry.
		if (view.getId() != View.NO_ID)
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		if (view.getVisibility() != View.VISIBLE)
			line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
		if (view instanceof TextView)
			line.append(" \"").append(((TextView) view).getText()).append('"');
		if (view instanceof WebView)
			line.append(" ").append(shadowOf((WebView) view).getLastLoadedUrl());
		System.out.println(line);
		// A WebView is a ViewGroup, but its children are not printed; each level adds two spaces,
		// so a TextView inside a layout inside content prints at four spaces.
		if (view instanceof ViewGroup && !(view instanceof WebView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
