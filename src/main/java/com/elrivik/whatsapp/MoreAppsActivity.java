/*
 * Shows a list of apps that is filled in one entry at a time from a background load, with an ad
 * container supplied by the base activity. onCreate binds a MoreAppsAdapter to the activity's own
 * data list, then starts a MoreAppsLoaderTask whose onProgressUpdate appends each fetched model to
 * that list on the UI thread. The task's progress shows as the indeterminate action-bar spinner
 * rather than a dialog, and both the success and error listeners hide it again. The task is
 * cancelled in onDestroy so late results do not reach a destroyed screen.
 */
package com.elrivik.whatsapp;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.elrivik.whatsapp.adapters.BaseCustomLoaderTask;
import com.elrivik.whatsapp.adapters.MoreAppsAdapter;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.RemoteDataLoader;

import java.util.HashMap;
import java.util.LinkedList;

import k.gcm.lib.Utils;
import k.gcm.lib.model.MoreAppsModel;

import smileys.whatsapp.stickers.msn.R;

public class MoreAppsActivity extends BaseAdActivity {

	
	private ListView lvMoreApps;
	private LinkedList<MoreAppsModel> data;
	private HashMap<String, Integer> viewIds;
	private MoreAppsAdapter adapter;

	private MoreAppsLoaderTask taskMoreAppsLoader;
	private SystemConfiguration config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		config = SystemConfiguration.getInstance(this);
		// The language is applied before any view text is bound, so the adapter's rows use it.
		config.changeApplicationLanguage();
		
		data = new LinkedList<MoreAppsModel>();
		// Keys are the adapter's KEY_ constants; the adapter looks each row view up by these same
		// keys, so all three must map to ids in view_more_apps.
		viewIds = new HashMap<String, Integer>();
		viewIds.put(MoreAppsAdapter.KEY_TITLE, R.id.tvTitle);
		viewIds.put(MoreAppsAdapter.KEY_DESCRIPTION, R.id.tvDescription);
		viewIds.put(MoreAppsAdapter.KEY_ICON, R.id.ivIcon);
		lvMoreApps = (ListView)findViewById(R.id.lv_apps);
		initAdapter();
		
		taskMoreAppsLoader = new MoreAppsLoaderTask(this);
		// The base task would otherwise open a ProgressDialog; here onPreExecute shows the
		// action-bar spinner instead.
		taskMoreAppsLoader.setShowDialog(false);
		taskMoreAppsLoader.setOnOperationPerformedListener(new BaseCustomLoaderTask.OnOperationPerformedListener<LinkedList<MoreAppsModel>>() {
			@Override
			public void onOperationPerformed(
					LinkedList<MoreAppsModel> result) {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		});
		// Any exception thrown in doInBackgroundCustom lands here with the base task's error
		// message; entries already published stay in the list.
		taskMoreAppsLoader.setOnLoaderErrorListener(new BaseCustomLoaderTask.OnLoaderErrorListener() {
			@Override
			public void onLoaderError(String msg) {
				setSupportProgressBarIndeterminateVisibility(false);
				Toast.makeText(MoreAppsActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		// A single null Void is passed only to satisfy the varargs signature; doInBackgroundCustom
		// ignores it.
		taskMoreAppsLoader.execute(new Void[] {null});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (taskMoreAppsLoader != null) {
			taskMoreAppsLoader.cancel(true);
		}
	}
	
	private void initAdapter() {
		adapter = new MoreAppsAdapter(this, R.layout.view_more_apps, data, viewIds, R.drawable.ic_launcher);
		adapter.setColorTitle(getResources().getColor(android.R.color.primary_text_dark));
		adapter.setColorDescription(getResources().getColor(android.R.color.secondary_text_dark));
		adapter.setDefaultDrawableRes(R.drawable.ic_launcher);
		lvMoreApps.setAdapter(adapter);
	}
	
	@Override
	protected int getLayoutResource() {
		return  R.layout.activity_more_apps;
	}

	@Override
	protected int getAdContainerResource() {
		return R.id.fr_admob;
	}	
	
	private class MoreAppsLoaderTask extends BaseCustomLoaderTask<Void, MoreAppsModel, LinkedList<MoreAppsModel>> {

		public MoreAppsLoaderTask(Context context) {
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setSupportProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected LinkedList<MoreAppsModel> doInBackgroundCustom(Void... params) throws Exception {

			RemoteDataLoader ral = RemoteDataLoader.getInstance();
			LinkedList<MoreAppsModel> result = ral.readJsonData();
			// Reassigning m does not change result: the adapter receives the model returned by
			// Utils.getAppDetails, while the returned list still holds the models read from the
			// JSON.
			for(MoreAppsModel m : result) {
				m = Utils.getAppDetails(m.getAppUrl());
				publishProgress(new MoreAppsModel[]{m});
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(MoreAppsModel... values) {
			// data is the adapter's backing list, so appending it and notifying is enough to show
			// the new row.
			data.add(values[0]);
			adapter.notifyDataSetChanged();
		}
	}
}
