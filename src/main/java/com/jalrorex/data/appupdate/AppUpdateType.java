/*
 * Each of the four constants is fixed at construction with a short version-check code and a
 * distinct APK file name, and getters return both values unchanged.
 */
package com.jalrorex.data.appupdate;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/** Maps an update type to its version check type and APK name. */
public enum AppUpdateType {
    PAYANYWHERE("pa", "payanywhere.apk"),
    NORTH("pan", "payanywhere_n.apk"),
    SUNMI("s", "payanywhere_s.apk"),
    SUNMINORTH("sn", "payanywhere_sn.apk");

    /**
     * Built once at class load from values(), so getEntries returns the same immutable list, in
     * declaration order, on every call.
     */
    private static final EnumEntries<AppUpdateType> entries = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String versionCheckType;
    @NotNull
    private final String apkName;

    private AppUpdateType(String versionCheckType, String apkName) {
        this.versionCheckType = versionCheckType;
        this.apkName = apkName;
    }

    @NotNull
    public final String getApkName() {
        return this.apkName;
    }

    @NotNull
    public final String getVersionCheckType() {
        return this.versionCheckType;
    }

    @NotNull
    public static EnumEntries<AppUpdateType> getEntries() {
        return entries;
    }
}
