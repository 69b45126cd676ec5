package com.jalrorex.api

import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.domain.settings.TipPresetType
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import java.math.BigDecimal

class SettingsApi internal constructor(private val generalApi: GeneralApi) : KoinComponent {
    private enum class LogoType {
        Normal, Custom
    }

    fun setTimeClockEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.TIME_CLOCK_ENABLED, s)
    }

    /**
     * Tip Settings
     */

    fun setTipEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.TIP_ENABLED, s)
    }

    fun setTipPreset1Enabled(s: Boolean) {
        setBooleanSetting(SettingKey.TIP_PRESET_1_ENABLED, s)
    }
    fun setTipPreset2Enabled(s: Boolean) {
        setBooleanSetting(SettingKey.TIP_PRESET_2_ENABLED, s)
    }
    fun setTipPreset3Enabled(s: Boolean) {
        setBooleanSetting(SettingKey.TIP_PRESET_3_ENABLED, s)
    }
    fun setTipPreset1(p: BigDecimal) {
        setBigDecimalSetting(SettingKey.TIP_PRESET_1, p)
    }

    fun setTipPreset2(p: BigDecimal) {
        setBigDecimalSetting(SettingKey.TIP_PRESET_2, p)
    }

    fun setTipPreset3(p: BigDecimal) {
        setBigDecimalSetting(SettingKey.TIP_PRESET_3, p)
    }

    fun setTipPreset1Type(p: TipPresetType) {
        setETipPresetTypeSetting(SettingKey.TIP_PRESET_1_TYPE, p)
    }
    fun setTipPreset2Type(p: TipPresetType) {
        setETipPresetTypeSetting(SettingKey.TIP_PRESET_2_TYPE, p)
    }
    fun setTipPreset3Type(p: TipPresetType) {
        setETipPresetTypeSetting(SettingKey.TIP_PRESET_3_TYPE, p)
    }

    fun setTipBeforeTransaction(tipBeforeTransaction: Boolean) {
        setBooleanSetting(SettingKey.TIP_BEFORE_TRANSACTION, tipBeforeTransaction)
    }

    suspend fun updateSettings(block: SettingsApi.() -> Unit) {
        // The block runs on the IO dispatcher, so the setters it calls may block on storage
        // without stalling the caller's thread.
        withContext(dispatchers.io) {
            updateSettingsBlock(block)
        }
    }

    fun setTwoFAEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.TWO_FACTOR_ENABLED, s)
    }

    fun setTwoFAForcedEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.TWO_FACTOR_FORCED_ENABLED, s)
    }

    fun setTwoFAMobile(mobile: String, loginApi: LoginApi) {
        // The mobile number is written to dbSettings before updateDBSettings persists the whole
        // object with loginApi.
        dbSettings.twoFAMobile = mobile
        updateDBSettings(dbSettings, loginApi)
    }

    fun setVoidRefundEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.VOID_REFUND_ENABLED, s)
    }

    fun setVoidRefundLimit(s: BigDecimal) {
        setBigDecimalSetting(SettingKey.VOID_REFUND_LIMIT, s)
    }

    fun shouldDisplayBatchCloseTipsAdjustAlert(): Boolean {
        // The daily reset runs before the checks, so the shown flag is evaluated after any reset
        // for a new day.
        checkAndResetBatchTipsAdjustAlertEveryday()
        return isAutoBatchCloseEnabled() && isAdjustTipsEnabled() && !isBatchCloseTipsAdjustAlertShown() && isBatchCloseTipsAdjustShownTime()
    }

    /**
     * Saves the given settings to the cloud.
     */
    fun saveToCloud(loginApi: LoginApi, settings: JSONObject): SettingsResponse {
        NABLog.d(TAG, "saveToCloud setting sync")
        try {
            // A test-drive user or an empty settings object skips the network call and reports OK.
            // An exception from the test-drive check becomes an Error result.
            if (loginApi.isTestDriveUser() || settings.length() == 0) {
                return SettingsResponse.OK
            }
        } catch (ex: NabException) {
            return SettingsResponse.Error(ex)
        }
        // Only JSONException is caught here. Other exceptions from the HTTP send propagate to the
        // caller.
        return try {
            val helper = HttpHelper2()
            val currentMerchant: DbMerchantAccount = loginApi.getCurrentMerchant()
                ?: return SettingsResponse.Error(IllegalStateException("Current Merchant is null"))
            // The merchant's nabPk replaces "{id}" in the settings URL, and the body is sent as a
            // PATCH carrying only the keys present in settings.
            helper
                .send(
                    Vault.getStoreFrontUri() + Vault.getSettingsUrl().replace(
                        "{id}",
                        currentMerchant.nabPk.toString()
                    ), Verb.Patch, settings.toString(), generalApi.isTestDrive()
                )
                .let {
                    if (it.isBlank()) {
                        return SettingsResponse.Error(Exception("No Response Received"))
                    }

                    // Any response body containing "error_type" is treated as a failure and parsed
                    // as JSON. A body that mentions the text but is not valid JSON ends in the
                    // JSONException branch below.
                    if (it.contains("error_type")) {
                        val errorType = JSONObject(it).getString("error_type")
                        return when (errorType) {
                            "InvalidSetting" -> SettingsResponse.InvalidSetting
                            "EntityNotFound" -> SettingsResponse.EntityNotFound
                            else -> SettingsResponse.Error(Exception("UnknownError"))
                        }
                    }

                    // Mapped user actions are cleared only after a non-blank, error-free response,
                    // so a failed save keeps them.
                    generalApi.clearMappedUserActions()

                    return SettingsResponse.OK
                }
        } catch (e: JSONException) {
            NABLog.e(TAG, "saveToCloud", e)
            SettingsResponse.Error(e)
        }

    }

    companion object {
        private val TAG = SettingsApi::class.java.simpleName
    }
}
