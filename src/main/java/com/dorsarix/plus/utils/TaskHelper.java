package com.dorsarix.plus.utils;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared pool of AppUtils.
 */
public class TaskHelper {

    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AppUtils.mExecutor);
    }
}
