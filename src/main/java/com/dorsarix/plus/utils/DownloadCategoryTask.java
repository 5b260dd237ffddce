/*
 * Downloads one smiley category's archive in the background, unpacks it into app storage and
 * records it in SmileysDB, reporting progress and the outcome through a DownloadDialog.
 * doInBackground fetches the archive into the cache dir through AppUtils.downloadFile. That call's
 * listener forwards progress to publishProgress, so onProgressUpdate updates the dialog on the UI
 * thread. A successful extraction marks the category stored. onPostExecute then shows the result
 * text, closes the dialog and refreshes the adapter so the list reflects the new state.
 */
package com.dorsarix.plus.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dorsarix.plus.R;
import com.dorsarix.plus.adapters.CategoriesAdapterWithAds;
import com.dorsarix.plus.controllers.DownloadDialog;
import com.dorsarix.plus.model.SmileysCategory;
import com.dorsarix.plus.model.SmileysDB;

import java.io.File;
import java.io.FileNotFoundException;

import timber.log.Timber;

public class DownloadCategoryTask extends AsyncTask<Void,Long,DownloadCategoryTask.DOWNLOAD_RESULTS> {

    /**
     * Result handed from doInBackground to onPostExecute, which maps each of the two values to its
     * own completion message.
     */
    public enum DOWNLOAD_RESULTS {
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAILED
    }
    private Context context;
    /**
     * Running byte total shown in the dialog; only onProgressUpdate adds to it.
     */
    private long downloadedSoFar;
    private DownloadDialog dialog;
    private SmileysCategory category;
    private CategoriesAdapterWithAds adapter;

    public DownloadCategoryTask(Context context, DownloadDialog dialog, SmileysCategory ctg, CategoriesAdapterWithAds adapter) {
        this.context = context;
        this.dialog = dialog;
        this.category = ctg;
        this.adapter = adapter;
    }

    @Override
    protected DOWNLOAD_RESULTS doInBackground(Void... params) {
        // Stays FAILED unless download, extraction and the database update all succeed.
        DOWNLOAD_RESULTS downloadResult = DOWNLOAD_RESULTS.DOWNLOAD_FAILED;
        // The primary link comes first and the alternate second; AppUtils.downloadFile receives
        // both.
        String downloadUrls[] = new String[] { category.getDownloadLink(), category.getAltDownloadLink() };
        // The archive is written to the cache dir under the category name.
        File downloaded = new File(context.getCacheDir(), category.getName());

        boolean result = AppUtils.downloadFile(new FileDownloadListener() {
            @Override
            public void publishProgress(long progress, long total) {
                if (downloadedSoFar == 0) {
                    Timber.d("Download progress - %d of %d", downloadedSoFar, total);
                }
                DownloadCategoryTask.this.publishProgress(progress, total);
            }
        }, downloaded.getPath(), downloadUrls);

        if (result) {
            if (downloaded.length() > 0) {
                // For a category named Cats this is <filesDir>/images/Cats.
                File categoryFolder = new File(context.getFilesDir().getPath() + File.separator + "images" + File.separator + category.getName());
                // A folder left by an earlier failed attempt is unpacked into again.
                if (categoryFolder.mkdirs() || categoryFolder.isDirectory()) {
                    try {
                        int numberItems = AppUtils.extractFile(downloaded.getPath(), categoryFolder.getPath());
                        // Only an archive that gave images marks the category stored, with the
                        // count returned by extraction as its image count.
                        if (numberItems > 0) {
                            category.setStored(true);
                            category.setNumberImages(numberItems);
                            SmileysDB.getInstance(context).updateCategory(category);
                            downloadResult = DOWNLOAD_RESULTS.DOWNLOAD_SUCCESS;
                        }
                    }
                    catch (FileNotFoundException e) {
                        Timber.e(e.getMessage());
                    }
                }
            }
            // The cached archive is removed whenever the download reported success, whether or not
            // extraction produced images.
            AppUtils.deleteFile(downloaded);
        }
        else {
            Timber.d("Failed file download.");
        }

        return downloadResult;
    }

    @Override
    protected void onPostExecute(DOWNLOAD_RESULTS result) {
        super.onPostExecute(result);
        if (result == DOWNLOAD_RESULTS.DOWNLOAD_SUCCESS) {
            dialog.setDownloadResult(context.getString(R.string.download_completion_success));
        }
        else if (result == DOWNLOAD_RESULTS.DOWNLOAD_FAILED) {
            dialog.setDownloadResult(context.getString(R.string.download_completion_error));
        }
        dialog.close(1000);
        // Refreshes the list so a newly stored category shows its downloaded state.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Adds the first value to the running total; with downloadedSoFar at 0 and values (500,
        // 2000), the dialog is set to 500 of 2000.
        downloadedSoFar += values[0];
        dialog.setProgress(downloadedSoFar, values[1]);
    }
}
