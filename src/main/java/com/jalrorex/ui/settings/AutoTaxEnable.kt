/*
 * Asks the tax rate service to refresh rates through the settings API and turns the result into
 * screen state. The manual tax toggle and value field are disabled, and a processing dialog is
 * shown, before the suspending call. The progress dialog is closed after every branch. Failures
 * uncheck the auto-tax switch, save the disabled setting and show a connection, location or
 * not-found dialog, while success writes the fetched rate into the value field.
 */
package com.jalrorex.ui.settings

import ban.card.payanywhere.databinding.FragmentSettingsBinding
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TaxRateService
import com.jalrorex.api.TaxRateService.UpdateTaxRatesResult
import com.jalrorex.core.log.NABLog
import java.math.BigDecimal

internal suspend fun SettingsFragment.enableAutoTax(
    binding: FragmentSettingsBinding,
    service: TaxRateService
) {
    binding.setTax.isEnabled = false
    binding.setTaxValue.isEnabled = false
    showProcessingDialog(ban.card.payanywhere.R.string.loading)

    val result = service.updateTaxRates(mSettingsApi)
    NABLog.d(SettingsFragment.logTag, "Update tax rates result: $result")
    when (result) {
        UpdateTaxRatesResult.NetworkError, UpdateTaxRatesResult.NotConnectedToInternet -> {
            resetAutoTaxStateOnError()
            showErrorDialog(SettingsFragment.ErrorType.CONNECTION_ERROR)
        }
        UpdateTaxRatesResult.LocationServiceDisabled -> {
            resetAutoTaxStateOnError()
            showErrorDialog(SettingsFragment.ErrorType.LOCATION_ERROR)
        }
        UpdateTaxRatesResult.MissingTaxRate, UpdateTaxRatesResult.InvalidLocation, UpdateTaxRatesResult.InvalidUserState, UpdateTaxRatesResult.CancelledByUser -> {
            resetAutoTaxStateOnError()
            showAlertDialog(ban.card.payanywhere.R.string.error, ban.card.payanywhere.R.string.auto_tax_not_found) { _, _ -> }
        }
        UpdateTaxRatesResult.Success -> {
            // The rate is scaled by 1000 and truncated, so 0.0825 becomes 82. Anything under 0.001
            // truncates to 0, which is treated as no rate found while the switch is on.
            val taxPercent = mSettingsApi.taxPercent.multiply(BigDecimal(1000)).toInt()
            if (taxPercent == 0 && this.binding.autoTaxSwitch.isChecked) {
                resetAutoTaxStateOnError()
                showAlertDialog(ban.card.payanywhere.R.string.error, ban.card.payanywhere.R.string.auto_tax_not_found) { _, _ -> }
            } else {
                this.binding.setTaxValue.setAmount(taxPercent)
            }
        }
        UpdateTaxRatesResult.AlreadyInProgress -> {
            // Another update is already running; nothing to show.
        }
    }
    closeProgressDialog()
}

/**
 * Unchecks the switch before saving the disabled setting, so the screen and the stored settings
 * agree.
 */
private suspend fun SettingsFragment.resetAutoTaxStateOnError() {
    binding.autoTaxSwitch.isChecked = false
    mSettingsApi.updateSettings { disableAutoTax() }
}

private fun SettingsApi.disableAutoTax() {
    setTaxAutoEnabled(false)
}
