package com.jalrorex.interfaces;

/**
 * Defines a contract for handling downloads of files in the application, 
 * including the retrieval of default download paths and the initiation of file downloads.
 */
public interface IDownloadService {

    /**
     * Path used as the downloadPath argument when the caller has no location of its own.
     */
    String getDefaultFileDownloadPath();

    /**
     * Downloads the app file, verifies its checksum and installs it.
     *
     * @param fileUrl             The URL from which to download the file.
     * @param downloadPath        The local path where the file should be saved.
     */
    void downloadVerifyChecksumAndInstallApp(String fileUrl, String downloadPath, String context, String signatureKey, String appName);

    /**
     * Installs a file already on disk and skips the download and checksum steps.
     */
    void startInstallingApp(String filePath, String appName);
}
