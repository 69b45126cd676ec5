/*
 * Mutable holder for update metadata: a title, details, a version string, a numeric version code
 * and a checksum. The four-argument constructor leaves checksum null until setChecksum or the
 * five-argument constructor supplies it.
 */
package com.jalrorex.models;

public class PAUpdateInfo {
    private String title;
    private String details;
    private String version;
    /**
     * A primitive int, so it always holds a number; the version string beside it is set separately
     * and nothing here checks that the two agree.
     */
    private int versionCode;
    private String checksum;

    public PAUpdateInfo(String title, String details, String version, int versionCode) {
        this.title = title;
        this.details = details;
        this.version = version;
        this.versionCode = versionCode;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getDetails() {
        return details;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Delegates to the four-argument constructor first, so both constructors set the shared fields
     * the same way and only the checksum is added here.
     */
    public PAUpdateInfo(String title, String details, String version, int versionCode, String checksum) {
        this(title, details, version, versionCode);
        this.checksum = checksum;
    }
}
