package com.jalrorex.api

import com.jalrorex.core.log.NABLogger
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.network.retrofit.GeoTaxServiceApi

/**
 * Fetches state, county and city tax rates for the current location and merchant.
 */
class TaxRateService(
    private val generalApi: GeneralApi,
    private val loginApi: LoginApi,
    private val geoTaxServiceApi: GeoTaxServiceApi,
    private val locationProvider: LocationProvider,
    private val NABLog: NABLogger,
    private val connectivityVerifier: ConnectivityVerifier
) {
    enum class UpdateTaxRatesResult {
        /** A call to update tax rates was already in progress */
        AlreadyInProgress,
        /** A call to update tax rates failed because not connect to the internet */
        NotConnectedToInternet,
        /** A call to update tax rates failed because user not logged in */
        InvalidUserState,
        /** A call to update tax rates failed because location was disabled */
        LocationServiceDisabled,
        /** A call to update tax rates failed because location was invalid */
        InvalidLocation,
        /** A call to update tax rates failed due to a network error */
        NetworkError,
        /** After a successful call to update tax rates, one or more rates were not returned */
        MissingTaxRate,
        /** A call to update tax rates was cancelled by the user while in progress */
        CancelledByUser,
        /** A call to update tax rates succeeded */
        Success
    }

    companion object {
        private val TAG = TaxRateService::class.simpleName
        private const val PERCENTAGE_MULTIPLIER = 100L
    }

    private var cancelled = false
    private var inProgress = false

    /**
     * Clears cancelled as well, so a cancel arriving after completion has no effect on the next
     * call.
     */
    private fun resetProgress() {
        inProgress = false
        cancelled = false
    }

    /**
     * Attempt to cancel a call to [updateTaxRates] while in progress.
     */
    fun cancel() {
        cancelled = true
    }

    /**
     * Fetch new tax rates for the current location and merchant and store them in [api].
     */
    suspend fun updateTaxRates(api: SettingsApi): UpdateTaxRatesResult {
        // The guard is a plain flag with no locking, so it only rejects overlapping calls made in
        // sequence on one thread or dispatcher.
        if (inProgress) {
            NABLog.d(TAG, "Update already in progress")
            return UpdateTaxRatesResult.AlreadyInProgress
        }

        // Every return path below must call resetProgress, or later calls would keep returning
        // AlreadyInProgress.
        inProgress = true
        // Clears any cancel requested while no update was running, so it cannot abort this call.
        cancelled = false

        // skip unless logged in or in test drive
        if (!loginApi.isUserLoggedIn() && !generalApi.isTestDrive) {
            NABLog.d(TAG, "Skipping geo tax fetch")
            resetProgress()
            return UpdateTaxRatesResult.InvalidUserState
        }

        if (!connectivityVerifier.isConnectedToInternet()) {
            NABLog.e(TAG, "Not connected to internet, unable to fetch tax rates", null)
            resetProgress()
            return UpdateTaxRatesResult.NotConnectedToInternet
        }

        if (!locationProvider.locationServiceEnabled) {
            NABLog.e(TAG, "Location service disabled, unable to fetch tax rates", null)
            resetProgress()
            return UpdateTaxRatesResult.LocationServiceDisabled
        }

        val location = locationProvider.currentLocation()
        if (location == null || !Util.isValidLocation(location)) {
            NABLog.e(TAG, "Location invalid, unable to fetch tax rates. Location=$location", null)
            resetProgress()
            return UpdateTaxRatesResult.InvalidLocation
        }

        // Any exception from building the request or from the call itself is reported as
        // NetworkError. With no current merchant the key is the text "null", not an empty value.
        val response = try {
            val merchantPk = loginApi.currentMerchant?.nabPk.toString()
            val latitude = location.latitude.toString()
            val longitude = location.longitude.toString()
            geoTaxServiceApi.fetchGeoTaxRates(merchantPk, latitude, longitude)
        } catch (e: Exception) {
            NABLog.e(TAG, "Exception occurred while fetching tax rates", e)
            resetProgress()
            return UpdateTaxRatesResult.NetworkError
        }

        // Only checked after the fetch returns, so a cancel never interrupts the request itself;
        // it only keeps the fetched rates from being stored.
        if (cancelled) {
            NABLog.e(TAG, "Tax rate update cancelled", null)
            resetProgress()
            return UpdateTaxRatesResult.CancelledByUser
        }

        NABLog.d(TAG, "Fetch Geo Tax Response: $response")

        val state = response.state.toBigDecimalOrNull()
        val county = response.county.toBigDecimalOrNull()
        val city = response.city.toBigDecimalOrNull()

        // All three rates must parse before any of them is stored, so a partial response never
        // leaves settings with a mix of old and new rates.
        val result = if (state != null && county != null && city != null) {
            // The response gives fractions, stored here as percents: a state rate of "0.0725"
            // becomes 7.25.
            api.setTaxPercent(state.multiply(PERCENTAGE_MULTIPLIER.toBigDecimal()))
            api.setCityTaxPercent(city.multiply(PERCENTAGE_MULTIPLIER.toBigDecimal()))
            api.setCountyTaxPercent(county.multiply(PERCENTAGE_MULTIPLIER.toBigDecimal()))
            UpdateTaxRatesResult.Success
        } else {
             UpdateTaxRatesResult.MissingTaxRate
        }

        resetProgress()

        return result
    }
}
