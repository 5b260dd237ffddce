/*
 * Loads smiley categories in the background: first the subclass's local list through
 * getCategories, then, when requested and due, a JSON category list from the network. The remote
 * list is fetched from a primary URL with a fallback and checked to be a JSON array. It is then
 * parsed with Gson and merged into SmileysDB, and the enabled categories go to the listener. The
 * listener hears about local categories before any remote ones, and onLoadCategoriesCompleted runs
 * last on the UI thread whether or not the network step ran or succeeded.
 */
package com.dorsarix.plus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorsarix.plus.model.Category;
import com.dorsarix.plus.model.LoadCategoriesListener;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

    private Context appContext;
    /**
     * When true, the cloud check runs regardless of how long ago the last check was.
     */
    private boolean forceUpdateAvailables;
    private boolean retrieveFromCloud;
    private LoadCategoriesListener listener;
    protected SmileysDB mSmileysDB;
    /**
     * Tried in order; the second is used only if the first gives no valid JSON array.
     */
    private final String[] categoryUrls = new String[] { "https://content.example/categories.json?dl=1",
                                                         "https://content.example/categories_backup.json?dl=1" };

    public LoadCategoriesTask(Context context, LoadCategoriesListener listener, boolean retrieveAvailablesFromCloud, boolean forceUpdateAvailables) {
        this(context, listener, retrieveAvailablesFromCloud);
        this.forceUpdateAvailables = forceUpdateAvailables;
    }

    public LoadCategoriesTask(Context context, LoadCategoriesListener listener, boolean retrieveAvailablesFromCloud) {
        // Holds the application context, not the passed one, for preferences, the database and
        // AppUtils calls.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        mSmileysDB = SmileysDB.getInstance(appContext);
        this.retrieveFromCloud = retrieveAvailablesFromCloud;
    }

    private boolean isCloudCheckDue() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        long lastUpdatedMillis = preferences.getLong("com.dorsarix.plus.CATEGORIES_LAST_CHECKED", 0);
        long nowMillis = System.currentTimeMillis();
        // Due when at least UPDATE_FRECUENCY_HOURS_VALUE whole hours have passed since the stored
        // time. With no stored time, the default 0 makes the gap the whole span since the epoch,
        // so the first run is due. The force flag overrides the interval.
        return TimeUnit.MILLISECONDS.toHours(nowMillis - lastUpdatedMillis) >= AppConstants.UPDATE_FRECUENCY_HOURS_VALUE || forceUpdateAvailables;
    }

    private boolean isValidCategoriesJson(String jsonSource) {
        boolean isValid = false;
        // Null or empty text is invalid; text that fails to parse, or parses to anything but an
        // array, is logged and rejected.
        if (!TextUtils.isEmpty(jsonSource)) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(jsonSource);
                isValid = element.isJsonArray();
            }
            catch (JsonSyntaxException jse) { }

            if (!isValid) {
                Timber.e("Is not a valid categories json . JSON: %s", jsonSource);
            }
        }
        return isValid;
    }

    protected abstract ArrayList<SmileysCategory> getCategories();

    @Override
    protected Void doInBackground(Void... voids) {
        Timber.w("LoadCategoriesTask -> doInBackground");
        // Local categories reach the listener before any network work, so the listener can compare
        // them with the remote list later.
        listener.onLocalCategoriesLoaded(getCategories());
        if (retrieveFromCloud && isCloudCheckDue()) {
            if (categoryUrls != null && categoryUrls.length != 0) {

                boolean downloadOK = false;
                String categoriesJson = "";
                Response response = null;
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.SECONDS)
                        .build();

                int i = 0;
                // Stops at the first URL whose successful response body parses as a JSON array; an
                // HTTP error, an IOException or invalid JSON moves on to the next URL.
                do {
                    String url = categoryUrls[i];
                    Timber.d("Downloading from %s", i == 0 ? "Primary URL" : "Fallback URL");
                    Request request = new Request.Builder().url(url).build();
                    try {
                        response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            categoriesJson = response.body().string();
                            downloadOK = isValidCategoriesJson(categoriesJson);
                        }
                    }
                    catch (IOException e) {
                        Timber.e("Exception reading categories json from url %s", i == 0 ? "Primary URL" : "Fallback URL");
                    }
                    finally {
                        // The response is closed in every case, including when reading the body
                        // threw.
                        IOUtils.closeQuietly(response);
                    }
                    i++;
                } while (!downloadOK && i < categoryUrls.length);

                if (downloadOK) {
                    Timber.d("JSON Downloaded correctly.");
                    Gson gson = new Gson();
                    Type type = new TypeToken<Collection<Category>>(){}.getType();
                    ArrayList<Category> cloudCategories = gson.fromJson(categoriesJson, type);

                    ArrayList<SmileysCategory> newCategories = new ArrayList<>();
                    for (Category cloudCategory : cloudCategories) {
                        Timber.d("Cloud category name : %s", cloudCategory.categoryName);
                        // Disabled categories are neither stored nor reported to the listener.
                        if (cloudCategory.enabled) {
                            SmileysCategory cat = new SmileysCategory((int)cloudCategory.id, cloudCategory.categoryName, cloudCategory.uploadBy, false, false, false, cloudCategory.numberImages, cloudCategory.icoLink, cloudCategory.downloadLink, cloudCategory.altDownloadLink, cloudCategory.previewLink);
                            // Upserts by existence: new categories are added, and ones already
                            // present get their info updated.
                            if (!mSmileysDB.exists(cat)) {
                                mSmileysDB.addCategory(cat);
                            } else {
                                mSmileysDB.updateCategoryInfo(cat);
                            }
                            newCategories.add(cat);
                        }
                    }

                    // Recorded only after a valid download and merge; failed fetches skip it.
                    AppUtils.setLastTimeUpdated(appContext, System.currentTimeMillis());
                    if (listener != null) {
                        listener.onAvailableCategoriesLoaded(newCategories);
                    }
                } else {
                    Timber.d("JSON Download failed. It is a not valid json");
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after every run, including runs that skipped the cloud step or
        // failed it.
        listener.onLoadCategoriesCompleted();
        Timber.w("LoadCategoriesTask -> onPostExecute");
    }
}
