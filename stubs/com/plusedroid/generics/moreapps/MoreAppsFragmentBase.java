// Small replacement for the maker's more-apps library: the maker's apps in a pull-to-refresh list.
// A tap tells the activity's MoreAppsListener and opens the app's store page.
package com.plusedroid.generics.moreapps;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.plusedroid.generics.model.AppInfoModel;

import java.util.List;

public class MoreAppsFragmentBase extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private ArrayAdapter<String> adapter;
    private List<AppInfoModel> apps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = new SwipeRefreshLayout(getActivity());
        if (getActivity() instanceof MoreAppsActivityBase) {
            refreshLayout.setColorSchemeResources(((MoreAppsActivityBase) getActivity()).getRefreshSchemeColors());
        }
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfoModel app = apps.get(position);
                if (getActivity() instanceof MoreAppsListener) {
                    ((MoreAppsListener) getActivity()).onAppClicked(app);
                }
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName())));
            }
        });
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        show(MoreAppsManager.getInstance(getActivity()).getApps());
        reload();
        return refreshLayout;
    }

    private void reload() {
        final MoreAppsManager manager = MoreAppsManager.getInstance(getActivity());
        new AsyncTask<Void, Void, List<AppInfoModel>>() {
            @Override
            protected List<AppInfoModel> doInBackground(Void... voids) {
                return manager.load();
            }

            @Override
            protected void onPostExecute(List<AppInfoModel> loaded) {
                show(loaded);
                refreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    private void show(List<AppInfoModel> loaded) {
        apps = loaded;
        adapter.clear();
        for (AppInfoModel app : loaded) {
            adapter.add(app.getName());
        }
    }
}
