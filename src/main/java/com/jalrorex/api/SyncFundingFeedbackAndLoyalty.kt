/*
 * Applies the funding, feedback and loyalty parts of a DeltaSync to settingsApi in that order,
 * skipping any part that is null.
 */
package com.jalrorex.api

import com.jalrorex.domain.settings.DeltaSync

internal suspend fun GeneralApi.syncFundingFeedbackAndLoyalty(syncDataModel: DeltaSync) {
  syncDataModel.fundingSettings?.let { fundingSettings ->
    this.apply { settingsApi.loadFundingSettings(fundingSettings, loginApi) }
  }
  syncDataModel.feedback?.let { feedbackList ->
    this.apply { settingsApi.loadFeedbackSettings(feedbackList, loginApi) }
  }
  // Unlike the two loads above, this one is given no loginApi.
  syncDataModel.loyalty?.let { loyaltySettings ->
    settingsApi.loadLoyaltySettings(loyaltySettings)
  }
}
