/*
 * Callback through which a file download reports its progress against the file's total size.
 */
package com.dorsarix.plus.utils;

public interface FileDownloadListener {
    void publishProgress(long currentProgress, long fileTotal);
}
