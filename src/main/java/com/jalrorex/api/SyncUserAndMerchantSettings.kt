/*
 * Syncs the user settings and then the merchant settings from a DeltaSync, calling each step only
 * when its part is non-null.
 */
package com.jalrorex.api

import com.jalrorex.domain.settings.DeltaSync

internal suspend fun GeneralApi.syncUserAndMerchantSettings(syncDataModel: DeltaSync) {
  syncDataModel.userSettings?.let { userSettings ->
    syncUserSettings(userSettings)
  }
  syncDataModel.merchantSettings?.let { merchantSettings ->
    this.apply { syncMerchantSettings(merchantSettings) }
  }
}
