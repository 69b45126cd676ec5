package com.jalrorex.api

import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.api.listeners.OnSettingChangeListener
import com.jalrorex.api.model.DbSettings
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.data.util.assert
import com.jalrorex.domain.images.ImagesRepository
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.writeToFile
import com.squareup.moshi.Moshi
import java.io.File
import java.math.BigDecimal
import java.sql.SQLException
import java.util.Collections
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SettingsApi(
    private val generalApi: GeneralApi,
    private val receiptInfoApi: ReceiptInfoApi,
    private val loginApi: LoginApi
) : KoinComponent {
    lateinit var dbSettings: DbSettings
    var kitchenPrinterEnabled = false
    var serviceFeeEnabledPerCheckout = false
    var settingChangeListener: OnSettingChangeListener? = null
    var wasLastSaveOffline = false

    /**
     * Synchronized because settings can be changed from more than one thread.
     */
    private val _changedSettings: MutableList<SettingKey> = Collections.synchronizedList(mutableListOf())
    private val taxRateService: TaxRateService by inject()
    private val deviceCapabilitiesProvider: DeviceCapabilitiesProvider by inject()
    private val moshi: Moshi by inject()
    private val images: ImagesRepository by inject()
    private val files: IFileApi by inject()
    private val dispatchers: CoroutineDispatchers by inject()
    private val sharedPreferences: SharedPreferences by inject()
    private val connectivityVerifier: ConnectivityVerifier by inject()
    var themeSwitchingEnabled = true

    private suspend fun getLogo(type: LogoType): File {
        val merchantNabPk = loginApi.currentMerchantNabPk
        val response = when (type) {
            LogoType.Normal -> images.fetchLogo(merchantNabPk)
            LogoType.Custom -> images.fetchCustomLogo(merchantNabPk)
        }
        val suffix = when (type) {
            LogoType.Normal -> "logo"
            LogoType.Custom -> "logo-custom"
        }
        // The cache file name includes merchant, user and logo kind, so different merchants, users
        // and logo kinds never overwrite each other's file.
        val file = files.getCacheFile("$merchantNabPk-${loginApi.loggedInUserId}-$suffix.png")
        response.imageAsBitmap().writeToFile(file)
        return file
    }

    private fun isBatchCloseTipsAdjustShownTime(): Boolean = isAutoBatchCloseTimeIn2Hours

    private fun onCashDiscountSettingsUpdated(cashDiscountEnabled: Boolean) {
        // Turning cash discount on or off also sets the per checkout service fee flag and the
        // cart's starting flag to the same value.
        serviceFeeEnabledPerCheckout = cashDiscountEnabled
        CartApi.setInitialServiceFeeFlag(cashDiscountEnabled)
    }

    private fun onServiceFeeEnabledPerCheckoutUpdated(serviceFeeEnabledPerCheckout: Boolean) {
        CartApi.setInitialServiceFeeFlag(serviceFeeEnabledPerCheckout)
    }

    private fun setAutoBatchCloseTime(autoCloseTime: String?, loginApi: LoginApi) {
        // The literal text "null", a null value and the empty string all end up stored as an empty
        // auto close time.
        dbSettings.autoCloseTime = if (autoCloseTime == "null") "" else autoCloseTime ?: ""
        updateDBSettings(dbSettings, loginApi)
    }

    private fun setETipPresetTypeSetting(key: SettingKey, tipPresetType: TipPresetType): Boolean {
        val success = when (key) {
            SettingKey.TIP_PRESET_1_TYPE -> dbSettings.setTipPreset1Type(tipPresetType)
            SettingKey.TIP_PRESET_2_TYPE -> dbSettings.setTipPreset2Type(tipPresetType)
            SettingKey.TIP_PRESET_3_TYPE -> dbSettings.setTipPreset3Type(tipPresetType)
            else -> throw IllegalArgumentException("$key is not a TipPresetType setting ")
        }
        // The database write, change record and listener call happen only when the setter reports
        // success.
        if (success) {
            val dbHelper = generalApi.dbHelper
            try {
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(key)
                settingChangeListener?.onSettingChange(key)
            } catch (e: SQLException) {
                // A failed database write is only logged, and the change is not recorded.
                NABLog.e(TAG, "setETipPreset $key", e)
            }
        }
        // This returns true even when the setter reports no change or the update throws, so
        // callers cannot use the result to detect failure.
        return true
    }

    private fun setFundingCardExpiryDate(fundingCardExpiryDate: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.FUNDING_CARD_EXPIRY_DATE, fundingCardExpiryDate, loginApi)
    }

    private fun setFundingCardName(fundingCardName: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.FUNDING_CARD_NAME, fundingCardName, loginApi)
    }

    private fun setFundingCardNo(fundingCardNo: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.FUNDING_CARD_NO, fundingCardNo, loginApi)
    }

    private fun setStringSetting(key: SettingKey, value: String?, loginApi: LoginApi): Boolean {
        val success = when (key) {
            SettingKey.ENROLLED_FUNDING_PROGRAM_ID -> dbSettings.setEnrolledFundingProgramId(value)
            SettingKey.ENROLLED_FUNDING_PROGRAM_NAME -> dbSettings.setEnrolledFundingProgramName(value)
            SettingKey.ENROLLED_FUNDING_STATUS_ID -> dbSettings.setEnrolledFundingStatusId(value)
            SettingKey.FUNDING_CARD_NAME -> dbSettings.setFundingCardName(value)
            SettingKey.FUNDING_CARD_NO -> dbSettings.setFundingCardNo(value)
            SettingKey.FUNDING_CARD_EXPIRY_DATE -> dbSettings.setFundingCardExpiryDate(value)
            SettingKey.GIFT_CARD_PRESET_AMOUNTS -> dbSettings.setGiftCardPresetAmounts(value)
            SettingKey.MANUAL_CLOSE_CAPTURE_TIME -> dbSettings.setManualCloseCaptureTime(value)
            SettingKey.LOYALTY_MINIMUM_TO_SPEND -> dbSettings.setLoyaltyMinimumToSpend(value)
            SettingKey.LOYALTY_PROGRAM_NAME -> dbSettings.setLoyaltyProgramName(value)
            SettingKey.LOYALTY_POINTS_NAME -> dbSettings.setLoyaltyPointsName(value)
            else -> {
                NABLog.d(TAG, "$key is not a String setting")
                return false
            }
        }
        if (success) {
            updateDBSettingsAddKeyAndUpdateListener(dbSettings, key, loginApi, true)
        }
        // As above, true only means the key is a string setting, not that the value changed or was
        // saved.
        return true
    }

    private fun updateDBSettings(value: DbSettings, loginApi: LoginApi) {
        val dbHelper = generalApi.dbHelper
        try {
            // When nobody is logged in live or in test drive, nothing is written, so changes stay
            // in memory only.
            if (loginApi.isUserLoggedInLiveOrTestDrive) {
                // A zero pk means this object was never stored, so it takes the existing row's key
                // to update that row instead of adding a second one.
                if (value.pk == 0L) {
                    // Reuse the stored row's primary key and keep its customer copy receipt flags
                    dbHelper.setting?.run {
                        value.copyPK(this)
                        value.isCustomerCopyReceiptAlwaysPrintEnabled = this.isCustomerCopyReceiptAlwaysPrintEnabled
                        value.isCustomerCopyReceiptAskEachTransaction = this.isCustomerCopyReceiptAskEachTransaction
                    }
                }
                value.user = loginApi

                // createIfNotExists then update makes the write work whether or not the row
                // already exists; with only update, a new row would never be stored.
                dbHelper.settingsDao?.createIfNotExists(value)
                dbHelper.settingsDao?.update(value)
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "updateDbSettings", e, true)
        }
    }

    private fun updateDBSettingsAddKeyAndUpdateListener(value: DbSettings, key: SettingKey, loginApi: LoginApi, refreshTransactionList: Boolean) {
        updateDBSettings(value, loginApi)
        addChangedSetting(key)
        if (refreshTransactionList) {
            settingChangeListener?.onSettingChange(key)
        }
    }

    @VisibleForTesting
    fun addChangedSetting(key: SettingKey) {
        // Changes made during a sync are not recorded, so values that came from the sync are not
        // reported back as local changes.
        if (!generalApi.isSyncing) {
            _changedSettings.add(key)
        }
    }

    /*
    Adds to the swiped/chip transaction count and saves it
    * */
    fun addToTransactionCount() {
        dbSettings.addToSwipedOrChipTransactionCount()
        val dbHelper = generalApi.dbHelper
        try {
            dbHelper.settingsDao?.update(dbSettings)
            val key = SettingKey.SWIPED_CHIP_TRANSACTION_COUNT
            addChangedSetting(key)
            settingChangeListener?.onSettingChange(key)
        } catch (e: SQLException) {
            NABLog.e(TAG, "addToTransactionCount", e)
        }
    }

    @VisibleForTesting
    fun checkAndResetBatchTipsAdjustAlertEveryday() {
        // Clears the alert flag once its time window has passed, so the alert can show again on
        // the next day.
        if (isAutoBatchCloseEnabled && isBatchCloseTipsAdjustAlertShown && isAutoBatchCloseTimeBefore2Hours) {
            isBatchCloseTipsAdjustAlertShown = false
        }
    }

    @VisibleForTesting
    fun convertPinTimeoutMillisToPinTimeoutSelection(pinTimeoutMillis: Int): Int = when (pinTimeoutMillis) {
        30 * SECONDS_TO_MILLISECONDS -> 1 // 30 seconds
        60 * SECONDS_TO_MILLISECONDS -> 2 // 1 minute
        5 * MINUTES_TO_MILLISECONDS -> 3 // 5 minutes
        30 * MINUTES_TO_MILLISECONDS -> 4 // 30 minutes
        1 * HOURS_TO_MILLISECONDS -> 5 // 1 hour
        4 * HOURS_TO_MILLISECONDS -> 6 // 4 hours
        12 * HOURS_TO_MILLISECONDS -> 7 // 12 hours
        24 * HOURS_TO_MILLISECONDS -> 8 // 24 hours
        else -> {
            assert(pinTimeoutMillis == 0, "Unexpected timeout millis $pinTimeoutMillis")
            0
        }
    }

    @Throws(SQLException::class, NullPointerException::class)
    fun createDbSettings(loginApi: LoginApi) {
        // Load default settings if the user is not logged in
        if (!loginApi.isUserLoggedInLiveOrTestDrive) {
            NABLog.breadcrumb("Loading default settings. loggedIn=${loginApi.isUserLoggedIn} testDrive=${loginApi.isTestDriveUserExist}")
            dbSettings = DbSettings()
            return
        }
        // In test drive the settings are always reloaded from the database, even if they were set
        // up before.
        if (!isDbSettingsInitialized || generalApi.isTestDrive) {
            val dbHelper = generalApi.dbHelper
            // With no stored row, defaults are created and stored for this user.
            val setting = dbHelper.setting ?: DbSettings()
            setting.user = loginApi

            dbHelper.settingsDao?.createIfNotExists(setting)
            dbSettings = setting
        } else if (dbSettings.userChaged(loginApi)){
            updateDBSettings(dbSettings, loginApi)
        }
    }

    private enum class LogoType {
        Normal,
        Custom
    }

    companion object {
        private val TAG = SettingsApi::class.java.simpleName

        private const val SECONDS_TO_MILLISECONDS = 1000
        /**
         * Works out to 60000 ms per minute and 3600000 ms per hour.
         */
        private const val MINUTES_TO_MILLISECONDS = 60 * SECONDS_TO_MILLISECONDS
        private const val HOURS_TO_MILLISECONDS = 60 * MINUTES_TO_MILLISECONDS
        private const val RECEIPT_MERCHANT_LOGO_WIDTH_PIXELS = 200
        private const val HOURS_TO_SECONDS = 60 * 60L

        const val DEFAULT_AUTO_CLOSE_TIME = "10:00PM ET"
        private const val DEFAULT_BATCH_CLOSE_HOUR = 22
        private const val DEFAULT_BATCH_CLOSE_MINUTE = 0
        private const val DEFAULT_BATCH_CLOSE_SECOND = 0
        const val DEFAULT_AUTO_CLOSE_PRINT_TIME = "06:05:00"
        const val DEFAULT_MANUAL_CLOSE_PRINT_TIME = "03:00:00"

        private val ONE_HUNDRED = BigDecimal(100)
        /**
         * Scale factor used for cash discount percent values, separate from ONE_HUNDRED.
         */
        private val CASH_DISCOUNT_PERCENT_SCALE_FACTOR = BigDecimal(1000)
        private const val DAYS_SINCE_LAST_RATING_SHOWN_THRESHOLD = 60
        private const val LOGIN_ERROR_COUNT_THRESHOLD = 2
        private const val PREFERENCE_KEY_PROMPT_FOR_PENDING_OFFLINE_TRANSACTIONS = "prompt_for_pending_offline_transactions"
        private const val PREFERENCE_KEY_TIPS_ADJUST__ALERT_SHOWN = "tipsAdjustAlertShown"
    }
}
