/*
 * Updates tax rates through the given service, using this LoginApi's settingsApi.
 */
package com.jalrorex.api

internal suspend fun LoginApi.updateTaxRatesFor(taxRateService: TaxRateService): TaxRateService.UpdateTaxRatesResult {
    return taxRateService.updateTaxRates(settingsApi)
}
