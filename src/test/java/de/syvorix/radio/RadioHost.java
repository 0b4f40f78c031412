package de.syvorix.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syvorix.R;
import de.syvorix.radio.gui.ActMain;
import de.syvorix.radio.stream.StreamService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What a device gives the app, set up under Robolectric: the network, each station's stream as
 * media the MediaPlayer can play (an hour long, ready after 500 ms), and StreamService created and
 * handed to ActMain when it binds it.
 */
public final class RadioHost {

	public static final int PREPARE_MS = 500;

	public static void setUp(boolean online) {
		Application app = RuntimeEnvironment.getApplication();
		if (!online)
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		for (String url : app.getResources().getStringArray(R.array.stream_urls))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, PREPARE_MS));
		StreamService service = Robolectric.buildService(StreamService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamService.class),
				service.onBind(new Intent(app, StreamService.class)));
	}

	/** Launches ActMain as Android does: create, start, resume, visible; then runs the main looper. */
	public static ActivityController<ActMain> launch(Intent intent) {
		ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class, intent).setup();
		idle();
		return controller;
	}

	public static Intent intent(boolean play) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ActMain.class);
		if (play)
			intent.putExtra(app.getString(R.string.intent_radio_play), true);
		return intent;
	}

	/** The menu items the action bar shows. */
	public static List<TextView> menuItems(Activity activity) {
		List<TextView> items = new ArrayList<TextView>();
		collectMenuItems(activity.getWindow().getDecorView(), items);
		return items;
	}

	private static void collectMenuItems(View view, List<TextView> items) {
		if (view.getClass().getSimpleName().equals("ActionMenuItemView"))
			items.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectMenuItems(((ViewGroup) view).getChildAt(i), items);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
