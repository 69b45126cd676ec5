package com.jalrorex.ui.settings

import ban.card.payanywhere.R
import com.bumptech.glide.Glide
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.settings.SettingsResponse
import java.math.BigDecimal

/**
 * Refuses to enable express tax when the tax field is blank or parses to zero, e.g. "0%" or
 * "0.00"; "%" is stripped first so "7.5%" parses as 7.5.
 */
private suspend fun SettingsFragment.expressTaxUpdateTask(enable: Boolean) {
    // Express tax cannot be enabled while no tax value (or a zero one) is set
    if (enable && (binding.setTaxValue.text.isNullOrBlank()
                || BigDecimal(binding.setTaxValue.text.toString().replace("%", ""))
            .compareTo(BigDecimal.ZERO) == 0)
    ) {
        showAlertDialog(R.string.express_tax_not_allowed_note)
        // The stored flag and the switch are both forced off, so the setting and the view stay in
        // agreement with the refusal.
        mSettingsApi.updateSettings { api -> api.setExpressItemTaxEnabled(false) }
        binding.expressTaxSwitch.isChecked = false
        setActionIdentifierByState(
            false,
            UserActions.ACTION_ENABLE_ES_TAX,
            UserActions.ACTION_DISABLE_ES_TAX
        )
    } else {
        mSettingsApi.updateSettings { api -> api.setExpressItemTaxEnabled(enable) }
        setActionIdentifierByState(
            enable,
            UserActions.ACTION_ENABLE_ES_TAX,
            UserActions.ACTION_DISABLE_ES_TAX
        )
    }
}

private fun SettingsFragment.clearMemoryCacheTask() {
    Glide.get(requireContext()).clearMemory()
}

private fun SettingsFragment.saveSettingsTask(
    tax: BigDecimal?,
    cashTip: BigDecimal?,
    tipPercent: BigDecimal?,
    currency: String,
    saleCategory: Int
) {
    // All three amounts must be non-null here; a null tax, cash tip or tip percent throws before
    // anything is saved.
    saveTipsAndTax(
        tax!!,
        cashTip!!,
        tipPercent!!,
        currency,
        saleCategory
    )
    // Settings are saved locally first and only pushed to the cloud in live mode.
    if (mGeneralApi.isLiveMode) {
        mSettingsApi.saveToCloud(loginApi)
    }
}

private suspend fun SettingsFragment.loadSettingsTask(): SettingsResponse {
    // Test drive never loads from the server and always reports OK.
    return if (mGeneralApi.isTestDrive) {
        SettingsResponse.OK
    } else {
        mSettingsApi.loadSettings(loginApi)
    }
}

private fun SettingsFragment.showRatingDialogTask(
    baseActivity: BaseActivity,
    identifier: String
) {
    baseActivity.displayRatingDialog(identifier)
}

private fun SettingsFragment.refreshViewsTask() {
    closeProgressDialog()
    binding.syncIcon.clearAnimation()
    setUpViews()
}
