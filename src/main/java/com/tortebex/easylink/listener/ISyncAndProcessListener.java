/*
 * Callback contract for download and install progress as rate and total, status text and an abort
 * query.
 */
package com.tortebex.easylink.listener;

public interface ISyncAndProcessListener {

    void onDownloadStatus(int rate, int total);

    void onInstallStatus(int rate, int total);

    void onDisplayStatus(String status);

    boolean abort();
}
