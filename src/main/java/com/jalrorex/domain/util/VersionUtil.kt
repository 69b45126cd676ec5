/*
 * VersionUtil parses and compares version strings for the app and its config files. getAppVersion
 * and getAppVersionCode read the installed package through a Context that Koin resolves lazily on
 * first use, so Koin must be started before either is called. isAppUpdateRequired builds on
 * isVersionOld, and isConfigOld builds on getVersionFromFileName. The rest are pure string
 * functions.
 */
package com.jalrorex.domain.util

import android.content.Context
import com.jalrorex.domain.common.Brand
import java.util.regex.Pattern
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object VersionUtil : KoinComponent {

    @JvmField
    var isSdk = false

    // --- Context dependency ---
    private val context by inject<Context>()

    // --- Android app/build info ---
    val appBrand: Brand
        get() = Brand.PAYANYWHERE

    val appBuildNumber: String
        @JvmStatic
        get() = "14805"

    @JvmStatic
    fun getAppVersion(): String {
        val subVersion = context.packageManager.getPackageInfo(
            context.packageName, 0
        ).versionName ?: "7.4.1 [Chamaeleon - 14805]"
        val version = parseAppVersion(subVersion)
        return version
    }

    @JvmStatic
    fun getVersionFromFileName(fileName: String): String {
        // e.g. nub_v1.6.1_23.json
        val pattern = Pattern.compile("[vV][.|0-9]+")
        val matcher = pattern.matcher(fileName)
        // With no match there is no version, so an empty string is returned.
        var version = if (matcher.find()) matcher.group(0) else null
        // A match like "v1.6." loses its trailing dot before the leading letter is dropped, giving
        // "1.6".
        if (version?.endsWith(".") == true) {
            version = version.dropLast(1)
        }
        if (version != null) {
            version = version.drop(1)
        }
        return version ?: ""
    }

    @JvmStatic
    fun getVersionWithoutPrefix(version: String): String {
        // Returns the first case-insensitive "v<digits>(.<digits>)*_<digits>" run, e.g.
        // "nub_v1.6.1_23.json" gives "v1.6.1_23"; with no match the input comes back unchanged.
        return "v\\d+(?:\\.\\d+)*_[0-9]+"
            .toRegex(RegexOption.IGNORE_CASE)
            .find(version)
            ?.value
            ?: version
    }


    @JvmStatic
    fun isAppUpdateRequired(
        remoteVersionName: String?,
        currentVersionName: String?,
        remoteVersionCode: Int,
        currentVersionCode: Int
    ): Boolean {
        // This is null when the remote name is null, and the "== true" test below treats that as
        // not equal.
        val versionNameEquals =
            remoteVersionName?.equals(currentVersionName, ignoreCase = true)
        // Despite the name, this is true when the remote name ranks higher than the current one.
        val versionNameIsOlder = remoteVersionName != null && remoteVersionName.isNotEmpty()
                && isVersionOld(remoteVersionName, currentVersionName)
        val versionCodeIsOlder =
            remoteVersionCode > 0 && remoteVersionCode > currentVersionCode

        if (versionNameIsOlder) {
            // newer version, always update
            return true
        }
        // With the same name "7.4.1" on both sides, remote code 74157 against current 74156
        // requires an update.
        if (versionNameEquals == true && versionCodeIsOlder) {
            // same version, update only when build/version code is newer
            return true
        }
        return false
    }

    @JvmStatic
    fun isConfigOld(oldFilename: String?, newFilename: String?): Boolean {
        if (oldFilename.isNullOrEmpty()) {
            return false
        }

        if (newFilename.isNullOrEmpty()) {
            return true
        }

        // only "nab" configs are compared by version, anything else counts as old
        if (!oldFilename.contains("nab", true) ||
            !newFilename.contains("nab", true)
        ) {
            return true
        }

        val newVersion = getVersionFromFileName(newFilename)
        val oldVersion = getVersionFromFileName(oldFilename)

        // Only the first digit run of each version is compared. Old "2.0.1" against new "10.0"
        // gives 2 > 10, which is false, so the old config is kept as current.
        val regEx = Pattern.compile("\\d+")
        val m1 = regEx.matcher(newVersion)
        val m2 = regEx.matcher(oldVersion)
        val newv = if (m1.find()) Integer.parseInt(m1.group()) else 0
        val oldv = if (m2.find()) Integer.parseInt(m2.group()) else 0

        return oldv > newv
    }


    @JvmStatic
    fun parseAppVersion(versionName: String): String = versionName
        .run {
            val beginIndex = 0
            // Cuts at the first "[" and then trims spaces and control characters, so "7.4.1 [x]"
            // becomes "7.4.1".
            val pos = indexOf("[", beginIndex, false)
            if (pos != -1)
                substring(beginIndex, pos)
            else
                this
        }.trim { it <= ' ' }


    @JvmStatic
    fun getAppVersionCode(): Int {
        // This value is returned only if the package lookup throws.
        var versionCode = 74156
        return try {
            context.packageManager.getPackageInfo(context.
            packageName, 0).versionCode
        } catch (e: Exception) {
            versionCode
        }
    }

    @JvmStatic
    fun isVersionOld(serverVersion: String?, currentVersion: String?): Boolean {
        if (serverVersion.isNullOrEmpty() || currentVersion.isNullOrEmpty()) return false
        val version1 = serverVersion.split(".")
        val version2 = currentVersion.split(".")
        val maxSize = maxOf(version1.size, version2.size)

        // Segments are compared left to right. A missing segment counts as 0 and an unparsable one
        // as -1. "1.10" against "1.9" is true at index 1, while "1.0" against "1" is false.
        for (i in 0 until maxSize) {
            var first = -1
            var second = -1
            try {
                second = if (i < version2.size) Integer.parseInt(version2[i]) else 0
            }catch (ignored: Exception){}
            try {
                first = if (i < version1.size) Integer.parseInt(version1[i]) else 0
            }catch (ignored: Exception){}
            if (second > first) return false
            if (second < first) return true
        }

        return false
    }
}
