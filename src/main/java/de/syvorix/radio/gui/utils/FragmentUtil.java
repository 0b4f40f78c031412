package de.syvorix.radio.gui.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import de.syvorix.R;
import de.syvorix.radio.gui.fragments.NavFragment;

import java.lang.ref.WeakReference;

/**
 * Fragments im Container von act_main, mit Back-Stack.
 */
public class FragmentUtil {

	/**
	 * The activity given to initStartFragment. Shared by every FragmentUtil, because push messages
	 * start their fragment through a new one.
	 */
	private static WeakReference<FragmentActivity> sActivity = new WeakReference<FragmentActivity>(null);

	/**
	 * Zeigt das Start-Fragment (ohne Back-Stack-Eintrag).
	 */
	public void initStartFragment(FragmentActivity activity) {
		sActivity = new WeakReference<FragmentActivity>(activity);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fl_fragment, NavFragment.newInstance(activity.getString(R.string.nav_radio)))
				.commit();
	}

	/**
	 * Zeigt das Fragment des Navigationspunkts; Zurück kehrt zum vorigen zurück.
	 */
	public void startFragment(String navName) {
		FragmentActivity activity = sActivity.get();
		if (activity == null)
			return;
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_fl_fragment, NavFragment.newInstance(navName))
				.addToBackStack(navName)
				.commit();
	}

	/**
	 * @return false, wenn das Stack kein Fragment mehr hat
	 */
	public boolean onBackPressed() {
		FragmentActivity activity = sActivity.get();
		if (activity == null)
			return false;
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 0)
			return false;
		fm.popBackStack();
		return true;
	}
}
