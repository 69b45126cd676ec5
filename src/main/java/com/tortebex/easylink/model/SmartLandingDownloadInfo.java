/*
 * Holds three strings for one downloaded file: the saved file name, the original file name and a
 * version. The no-argument constructor leaves all three null, and the three-argument constructor
 * sets them at once.
 */
package com.tortebex.easylink.model;

import androidx.annotation.NonNull;

public class SmartLandingDownloadInfo {

    private String downloadFileName;
    private String originalFileName;
    private String version;

    public SmartLandingDownloadInfo() {
    }

    public SmartLandingDownloadInfo(String downloadFileName, String originalFileName, String version) {
        this.downloadFileName = downloadFileName;
        this.originalFileName = originalFileName;
        this.version = version;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getVersion() {
        return version;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Concatenates without null checks, so unset fields print as null, e.g. a.bin; originalName:
     * null; version: null. The NonNull mark holds because string concatenation never yields null.
     */
    @Override
    @NonNull
    public String toString() {
        return downloadFileName + "; originalName: " + originalFileName + "; version: " + version;
    }
}
