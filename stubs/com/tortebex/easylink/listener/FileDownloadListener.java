// Stand-in for the EasyLink SDK (a device SDK not served by any registry): follows a file download to the device.
package com.tortebex.easylink.listener;

/** Follows a file download to the device. */
public interface FileDownloadListener {
    /** Progress: {@code current} of {@code total} bytes. */
    void onDisplayStatus(int current, int total);

    /** Whether to stop the download. */
    boolean cancelDownload();
}
