package com.jalrorex.api

import android.content.Context
import android.location.Location
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.common.toAppBusinessTheme
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.settings.Settings
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.settings.UserSettings
import java.io.IOException
import java.math.BigDecimal
import java.util.HashMap
import java.util.concurrent.CancellationException
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SettingsApi(
    private val context: Context,
    private val connectivityVerifierFactory: ConnectivityVerifierFactory,
    private val androidSecureRandom: AndroidSecureRandom,
    private val generalApi: GeneralApi,
    private val receiptInfoApi: ReceiptInfoApi,
    private val loginApi: LoginApi,
) : KoinComponent {

    private companion object {
        private val TAG = SettingsApi::class.java.simpleName
        private val ONE_HUNDRED = BigDecimal(100)
    }

    @VisibleForTesting
    internal var wasLastSaveOffline: Boolean = false

    private val connectivityVerifier: ConnectivityVerifier
        get() {
            return connectivityVerifierFactory.make(context)
        }

    suspend fun loadSettings(api: LoginApi): SettingsResponse {
        NABLog.d(TAG, "loadSettings")
        val repo: SettingsRepository = currentServerScope.settingsRepo()
        val currentMerchant = api.currentMerchant
        checkNotNull(currentMerchant) { "Must be logged in" }
        return try {
            val response: Settings = repo.paymentProcessingSettings(currentMerchant.nabPk)

            // Sections load in this order; any exception from one stops the rest and is reported
            // as an error response.
            loadEdgeSettings(response.edgeSettings)
            loadUserSettings(response.userSettings)
            loadMerchantSettings(response.merchantSettings, api)
            loadFundingSettings(response.fundingSettings, api)
            loadFeedbackSettings(response.feedback, api)
            loadLoyaltySettings(response.loyalty)
            load2FASettings(response.twoFactorSettings, api)

            SettingsResponse.OK
        } catch (e: Exception) {
            api.incrementErrorCounterDuringLogin()
            // The login error counter is incremented on every failure, but only the second and
            // later failures are logged as errors, and network or cancellation failures never are,
            // since those are expected when offline or when the caller's scope is cancelled.
            if(api.getErrorCounterDuringLogin() >= 2 && e !is IOException && e !is CancellationException) {
                NABLog.e(TAG, "Exceeded login error count during Load Settings ${api.getErrorCounterDuringLogin()}", e, true)
            }
            SettingsResponse.Error(e)
        }
    }

    @VisibleForTesting
    fun loadUserSettings(settings: UserSettings?) {
        NABLog.d(TAG, "loadUserSettings $settings")
        if (settings != null) {
            // Settings are applied one by one inside a single try, so a failure part way leaves
            // earlier settings saved and later ones untouched; each null field leaves its stored
            // value unchanged.
            try {
                settings.receiptMessage?.let(receiptInfoApi::setReceiptCustomMessage)
                settings.expressCategoryEnabled?.let(::setExpressCategoryEnabled)
                settings.pinEnabled?.let(::setPinEnabled)
                settings.pinTimeout?.let {
                    // The timeout is narrowed to an Int before saving, and the same value is
                    // mapped to the picker selection so the stored timeout and the selection stay
                    // in step.
                    val pinTimeout = BigDecimal(it.toInt())
                    setPinTimeout(pinTimeout)
                    val selection = convertPinTimeoutMillisToPinTimeoutSelection(pinTimeout.toInt())
                    generalApi.pinSelection = selection
                }
                settings.combineTipsSignEnabled?.let(::setCombineTipSignEnabled)
                settings.expressItemDefault?.let(::setExpressItemDefault)
                settings.expressItemTaxableEnabled?.let(::setExpressItemTaxEnabled)
                settings.barcodeLookupEnabled?.let(::setBarcodeLookUpServiceEnabled)
                settings.taxAutoEnabled?.let(::setTaxAutoEnabled)
                settings.signatureRequired?.let(::setSignatureRequiredEnabled)
                settings.printSupportEnabled?.let(::setPrinterSupportEnabled)
                settings.taxPercent?.let(::setTaxPercent)
                settings.voidRefundLimit?.let(::setVoidRefundLimit)
                settings.voidRefundEnabled?.let(::setVoidRefundEnabled)
                settings.esnEnabled?.let(::setEsnEnabled)
                settings.tipEnabled?.let(::setTipEnabled)
                settings.receiptOptionsDefault?.let(::setReceiptOptionsScreenDefault)

                // Only the first three presets are applied; extra entries are ignored, and a list
                // shorter than three leaves the remaining presets at their stored values.
                settings.tipDefaults?.let { tipDefaults ->
                    tipDefaults.take(3).forEachIndexed { i, tipPreset ->
                        val isEnabled = tipPreset.default == true
                        // A missing value becomes zero and a missing type falls back to the money
                        // type, so a partial preset still sets all three fields for its slot.
                        val value = tipPreset.value ?: BigDecimal.ZERO
                        val type = tipPreset.type ?: TipPresetType.TYPE_MONEY.ordinal
                        when (i) {
                            0 -> {
                                setTipPreset1Enabled(isEnabled)
                                setTipPreset1(value)
                                // The type is used as an ordinal index, so a value outside the
                                // enum's range throws here and is caught below, skipping every
                                // setting after this point.
                                setTipPreset1Type(TipPresetType.values()[type])
                            }

                            1 -> {
                                setTipPreset2Enabled(isEnabled)
                                setTipPreset2(value)
                                setTipPreset2Type(TipPresetType.values()[type])
                            }

                            2 -> {
                                setTipPreset3Enabled(isEnabled)
                                setTipPreset3(value)
                                setTipPreset3Type(TipPresetType.values()[type])
                            }
                        }
                    }
                }

                // Where the device cannot switch themes, the terminal theme is forced whatever the
                // server sends.
                settings.themeId?.let {
                    val isThemeSwitchingSupported = get<FeaturesApi>().isThemeSwitchingSupported
                    setAppBusinessTheme(
                            if(isThemeSwitchingSupported) toAppBusinessTheme(it.toInt())
                            else AppBusinessTheme.TERMINAL
                    )
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "loadSettings", e)
            }
        }
    }

    @VisibleForTesting
    fun requestGeoTax(location: Location?): HashMap<String, BigDecimal>? {
        NABLog.d(TAG, "requestGeoTax")
        // Returns null when there is no location, no merchant or an invalid location, and an empty
        // map when the request fails or returns nothing, so callers can tell "not attempted" from
        // "no result".
        if(location == null) {return null}
        val merchant = loginApi.currentMerchant
        if (merchant != null && Util.isValidLocation(location)) {
            val latitude = location.latitude
            val longitude = location.longitude
            var response: String?
            try {
                val geoTaxUrl = HttpHelper2().send(
                    Vault.getStoreFrontUri() + Vault.getGeoTaxUrl()
                        .replace("{mea_pk}", merchant.nabPk.toString())
                        .replace("{lat}", latitude.toString())
                        .replace("{long}", longitude.toString()),
                    Verb.Get,
                    null,
                    generalApi.isTestDrive
                )

                return if (!Validator.isEmpty(geoTaxUrl)) {
                    response = geoTaxUrl
                    val geoTaxJson = JSONObject(response)
                    // Rates arrive as fractions and are scaled to percentages, for example a state
                    // value of 0.0625 becomes 6.25; a missing field counts as zero.
                    val state = BigDecimal(geoTaxJson.optString("state", "0"))
                    val city = BigDecimal(geoTaxJson.optString("city", "0"))
                    var county = BigDecimal(geoTaxJson.optString("county", "0"))

                    val geoTaxResult = HashMap<String, BigDecimal>()
                    geoTaxResult["state"] = state.multiply(ONE_HUNDRED)
                    geoTaxResult["city"] = city.multiply(ONE_HUNDRED)
                    geoTaxResult["county"] = county.multiply(ONE_HUNDRED)
                    geoTaxResult
                } else {
                    NABLog.d(TAG, "GeoTax response is null or empty")
                    HashMap()
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "requestGeoTax", e)
                return HashMap()
            }
        }
        return null
    }

    /**
     * Clearing security means setting the PIN to null for the given account.
     */
    fun resetSecurity(account: DbUserAccount?): Boolean {
        return setPin(null, account)
    }

    fun saveToCloud(loginApi: LoginApi): SettingsResponse {
        NABLog.d(TAG, "saveToCloud()")
        // The offline flag is recorded before anything else so callers can tell a save skipped for
        // lack of network from one that failed on the server.
        return if (connectivityVerifier.isConnectedToInternet) {
            NABLog.d(TAG, "Connected for settings save, setting lastSavedWasOffline to false")
            wasLastSaveOffline = false

            // do save
            val input = settingsJson

            try {
                // Test drive users and empty settings payloads report success without contacting
                // the server.
                if (loginApi.isTestDriveUser || input.isEmpty()) {
                    return SettingsResponse.OK
                }
            } catch (npa: NabException) {
                return  SettingsResponse.Error(npa)
            }
            try {
                val httpHelper = HttpHelper2()
                val currentMerchant = loginApi.currentMerchant
                    ?: return SettingsResponse.Error(IllegalStateException("Current Merchant is null"))
                val response = httpHelper.send(
                    Vault.getStoreFrontUri() + Vault.getSettingsUrl().replace("{id}", currentMerchant.nabPk.toString()),
                    Verb.Patch,
                    input,
                    generalApi.isTestDrive
                )
                // Any non-blank body without an "error_type" marker counts as success, and only
                // then are mapped user actions cleared, so a failed save keeps them for a later
                // attempt.
                if (response.isBlank()) {
                    SettingsResponse.Error(Exception("No Response Received"))
                } else if (!response.contains("error_type")) {
                    generalApi.clearMappedUserActions()
                    SettingsResponse.OK
                } else {
                    // Only JSON parsing failures are caught here; other exceptions from sending
                    // propagate to the caller.
                    val responseJO = JSONObject(response)
                    val errorVal = responseJO.getString("error_type")
                    if (errorVal == "EntityNotFound") {
                        SettingsResponse.EntityNotFound
                    } else if (errorVal == "InvalidSetting") {
                        SettingsResponse.InvalidSetting
                    } else {
                        SettingsResponse.Error(Exception("Unknown Error: $errorVal"))
                    }
                }
            } catch (e: JSONException) {
                NABLog.e(TAG, "saveToCloud", e)
                return  SettingsResponse.Error(e)
            }
        } else {
            NABLog.d(TAG, "Off-line, setting lastSavedWasOffline to true")
            wasLastSaveOffline = true
            return SettingsResponse.Error(IOException("No Network"))
        }
    }

    fun setAllowOverrideSoldBy(allow: Boolean) {
        setBooleanSetting(SettingKey.ALLOW_OVERRIDE_SOLD_BY, allow)
    }

    fun setAllowPinDebit(enable: Boolean) {
        setBooleanSetting(SettingKey.ALLOW_PIN_DEBIT, enable)
    }

    fun setAppBusinessTheme(value: AppBusinessTheme) {
        setIntSetting(SettingKey.APP_BUSINESS_THEME, value.serverThemeId)
    }

    @VisibleForTesting
    fun setAutoClosePrintTime(closeTime: String) {
        dbSettings.setAutoClosePrintTime(closeTime)
    }

    fun setAutoPaxPrintClosingReportEnabled(isEnabled: Boolean) {
        setBooleanSetting(SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED, isEnabled)
    }

    fun setAutoVoidDupeTransactionsEnabled(isEnabled: Boolean) {
        setBooleanSetting(SettingKey.AUTO_VOID_DUPE_TRANSACTIONS_ENABLED, isEnabled)
    }

    fun setBarcodeLookUpServiceEnabled(enabled: Boolean) {
        setBooleanSetting(SettingKey.BARCODE_LOOKUP_ENABLED, enabled)
    }

    fun setBatchCloseTipsAdjustAlertShown(shown: Boolean) {
        NABLog.d(TAG, "setBatchCloseTipsAdjustAlertShown $shown")
        sharedPreferences.edit().putBoolean("tipsAdjustAlertShown", shown).apply()
    }

}
