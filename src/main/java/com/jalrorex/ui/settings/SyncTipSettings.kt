package com.jalrorex.ui.settings

import ban.card.payanywhere.databinding.FragmentSettingsBinding
import com.jalrorex.api.SettingsApi

/**
 * Shows the tip settings from [com.jalrorex.api.SettingsApi] in the UI and enables or disables
 * all tip presets to match the tip switch.
 */
internal suspend fun SettingsFragment.syncTipSettings(binding: FragmentSettingsBinding) {
    // Cashier accounts are left untouched: neither the switches nor the stored presets change.
    if (!loginApi.isMerchantCashier) {
        val tipEnabled = mSettingsApi.tipEnabled
        binding.enableTipsSwitch.isChecked = tipEnabled
        // When tip and signature are taken on paper, the tip rows are hidden and their switches
        // are not refreshed.
        if (!mSettingsApi.signAndTipOnPaperEnabled) {
            binding.tipBeforeTransaction.isChecked = mSettingsApi.tipBeforeTransaction
            setTipRowsVisible(true)
            binding.combineTipSignSwitch.isChecked = mSettingsApi.combineTipSignEnabled
        } else {
            setTipRowsVisible(false)
        }
        // Presets always follow the tip switch, so turning tips off also disables every preset.
        mSettingsApi.updateSettings { setAllTipPresetsEnabled(tipEnabled) }
    }
}

private fun SettingsApi.setAllTipPresetsEnabled(enabled: Boolean) {
    setTipPreset1Enabled(enabled)
    setTipPreset2Enabled(enabled)
    setTipPreset3Enabled(enabled)
}
