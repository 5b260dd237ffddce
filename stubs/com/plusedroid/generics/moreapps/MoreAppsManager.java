// Small replacement for the maker's more-apps library: loads the maker's app list, a JSON array of
// {name, packageName}, from the URL in the system property moreapps.url and keeps it. With no URL
// set, or on a failed load, the list is empty.
package com.plusedroid.generics.moreapps;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.plusedroid.generics.model.AppInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MoreAppsManager {

    private static MoreAppsManager instance;
    private volatile List<AppInfoModel> apps = Collections.emptyList();

    public static MoreAppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoreAppsManager();
        }
        return instance;
    }

    public List<AppInfoModel> getApps() {
        return apps;
    }

    /** Loads the list on a background thread. */
    public void preloadJsonAndImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }).start();
    }

    /** Loads the list on the calling thread and returns it. */
    public synchronized List<AppInfoModel> load() {
        String url = System.getProperty("moreapps.url");
        if (url == null) {
            return apps;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                AppInfoModel[] loaded = new Gson().fromJson(response.body().string(), AppInfoModel[].class);
                apps = new ArrayList<>(Arrays.asList(loaded));
            }
        } catch (Exception e) {
            Log.w("MoreAppsManager", "More apps list not loaded: " + e.getMessage());
        }
        return apps;
    }
}
