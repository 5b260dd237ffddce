/*
 * Abstract list fragment that shows apps with a lock toggle; subclasses decide which apps through
 * loadApps. Each resume rebuilds the adapter from loadApps, and every toggle is written through
 * SystemConfiguration.setOverlayApp.
 */
package com.elrivik.whatsapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.elrivik.whatsapp.adapters.AppAdapter;
import com.elrivik.whatsapp.model.RunningAppInfo;
import com.elrivik.whatsapp.preferences.SystemConfiguration;

import java.util.List;

import smileys.whatsapp.stickers.msn.R;

public abstract class ListAppsFragment extends SherlockListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_apps_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume makes the list re-read lock state whenever the fragment comes
		// back to the foreground.
		reloadApps();
	}

	public void reloadApps() {
		List<RunningAppInfo> apps = loadApps();
		AppAdapter adapter = new AppAdapter(getActivity(), R.layout.list_item_app, apps);
		adapter.setOnAppLockChangeListener(new AppAdapter.OnAppLockChangeListener() {
			@Override
			public void onLockChange(String pkg, boolean locked) {
				// Locking adds the package to the overlay list and its table, and unlocking
				// removes it.
				SystemConfiguration.getInstance(getActivity()).setOverlayApp(pkg, locked);
			}
		});
		setListAdapter(adapter);
	}

	protected abstract List<RunningAppInfo> loadApps();
}
