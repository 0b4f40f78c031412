/*
 * A fragment that shows a navigation item's name as plain text: newInstance stores the name in its
 * arguments, and onCreateView sets it on the inflated TextView.
 */
package de.syvorix.radio.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syvorix.R;

/**
 * Zeigt den Navigationspunkt, für den es steht.
 */
public class NavFragment extends Fragment {

	private static final String ARG_NAV = "nav";

	/**
	 * Arguments survive fragment recreation, unlike constructor parameters.
	 */
	public static NavFragment newInstance(String navName) {
		NavFragment fragment = new NavFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NAV, navName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the root of frag_nav to be a TextView.
		TextView view = (TextView) inflater.inflate(R.layout.frag_nav, container, false);
		view.setText(getArguments().getString(ARG_NAV));
		return view;
	}
}
