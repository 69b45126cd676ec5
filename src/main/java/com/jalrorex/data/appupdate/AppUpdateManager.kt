/*
 * Builds the version-check and APK download URLs for one update type by handing values derived
 * from that type to Vault.
 */
package com.jalrorex.data.appupdate

import com.jalrorex.api.Vault

class AppUpdateManager(
    val type: AppUpdateType
) {

    fun appCheckVersionUrl(): String {
        return Vault.getPAAppUpdateCheckUrl(type.getVersionCheckType())
    }

    fun appDownloadUrl(): String {
        return Vault.getPayAnywhereDownloadUrl(type.getApkName())
    }

}
