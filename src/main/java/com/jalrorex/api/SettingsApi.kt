/*
 * Keeps the point-of-sale settings for one merchant and user in a single DbSettings row, and moves
 * them between the device database, the server and the UI. Typed getters and setters dispatch on
 * SettingKey. Each setter changes the in-memory dbSettings, writes it through generalApi.dbHelper,
 * queues the key in a synchronized change list and notifies settingChangeListener. loadSettings
 * fetches the server's settings and applies each section through those same setters, while
 * getSettingsJson turns the queued keys plus ReceiptInfoApi's changed list into a partial JSON
 * payload that saveToCloud patches to the server. createDbSettings must run before any other
 * accessor, because the getters and setters read the lateinit dbSettings, which throws until it is
 * assigned.
 */
package com.jalrorex.api

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.location.Location
import androidx.annotation.VisibleForTesting
import androidx.core.content.edit
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.api.listeners.OnSettingChangeListener
import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.api.model.DbSettings
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.api.model.DbUserAccount.MerchantAccountLoginSetting
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.BuildConfig
import com.jalrorex.core.time.toEasternTime
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.interfaces.DeviceCapabilitiesProvider
import com.jalrorex.data.interfaces.PrinterDataApi
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.data.settings.DeltaSyncDataModel
import com.jalrorex.data.settings.EdgeSettingsDataModel
import com.jalrorex.data.settings.FundingSettingsDataModel
import com.jalrorex.data.settings.MerchantSettingsDataModel
import com.jalrorex.data.settings.StreetAddressDataModel
import com.jalrorex.data.settings.TipPresetDataModel
import com.jalrorex.data.settings.TwoFactorSettingsDataModel
import com.jalrorex.data.settings.UserSettingsDataModel
import com.jalrorex.data.util.assert
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.Verb
import com.jalrorex.domain.common.toAppBusinessTheme
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.domain.giftcard.toGiftCardType
import com.jalrorex.domain.images.ImagesRepository
import com.jalrorex.domain.settings.EdgePreferredStatus
import com.jalrorex.domain.settings.EdgeSettings
import com.jalrorex.domain.settings.Feedback
import com.jalrorex.domain.settings.FundingSettings
import com.jalrorex.domain.settings.Loyalty
import com.jalrorex.domain.settings.MerchantSettings
import com.jalrorex.domain.settings.ReceiptInfoKey
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.settings.SettingKey.*
import com.jalrorex.domain.settings.Settings
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.settings.TwoFactorSettings
import com.jalrorex.domain.settings.UserSettings
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.maxWidth
import com.jalrorex.domain.util.toBase64String
import com.jalrorex.domain.util.writeToFile
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * generalApi supplies the database helper and the sync, test-drive and terminal-mode state.
 * receiptInfoApi holds the receipt fields that loadMerchantSettings fills and getSettingsJson
 * reads. loginApi supplies the current user and merchant. The remaining collaborators are injected
 * lazily through Koin, so each is resolved on its first use rather than at construction.
 */
class SettingsApi(
    private val generalApi: GeneralApi,
    private val receiptInfoApi: ReceiptInfoApi,
    private val loginApi: LoginApi
) : KoinComponent {

    /**
     * Told about each persisted change through onSettingChange, and by setTaxAutoEnabled also
     * through its tax-auto callbacks; while null, changes are still stored and queued, just not
     * announced.
     */
    var settingChangeListener: OnSettingChangeListener? = null

    /**
     * Written on every call of saveToCloud(loginApi): true when no connection was found and
     * nothing was sent, false as soon as a connection is found, whatever the request's later
     * outcome.
     */
    var wasLastSaveOffline = false

    /**
     * Used here only to cancel pending tax work when automatic tax refresh is switched off in
     * setTaxAutoEnabled.
     */
    private val taxRateService: TaxRateService by inject()

    private val deviceCapabilitiesProvider: DeviceCapabilitiesProvider by inject()

    /**
     * Supplies the DeltaSyncDataModel adapter that serializes the delta payload in
     * getSettingsJson.
     */
    private val moshi: Moshi by inject()

    private val images: ImagesRepository by inject()

    private val files: IFileApi by inject()

    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * Holds the two device-local flags, the tips-adjust alert flag and the pending offline
     * transactions prompt, which live outside DbSettings and are never queued for sync.
     */
    private val sharedPreferences: SharedPreferences by inject()

    /**
     * Checked by saveToCloud(loginApi) before the delta is built, so while offline the change
     * queue is left intact for a later save.
     */
    private val connectivityVerifier: ConnectivityVerifier by inject()

    var themeSwitchingEnabled = true

    /**
     * Fetches the merchant's normal or custom logo and writes it as a PNG into the cache
     * directory, returning that file. The name combines merchant key, logged-in user id and a
     * suffix: merchant 42 and user 7 with LogoType.Custom give 42-7-logo-custom.png, so each user
     * and logo kind has its own file. Fetch and write exceptions propagate, and
     * loadMerchantSettings catches them separately for each logo.
     */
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
        val file = files.getCacheFile("$merchantNabPk-${loginApi.loggedInUserId}-$suffix.png")
        response.imageAsBitmap().writeToFile(file)
        return file
    }

    /**
     * Named for its use in shouldDisplayBatchCloseTipsAdjustAlert: true while the current Eastern
     * time lies in the two hours leading up to the auto batch close time.
     */
    private fun isBatchCloseTipsAdjustShownTime(): Boolean = isAutoBatchCloseTimeIn2Hours

    /**
     * Turning cash discount on or off also resets the per-checkout service fee flag to the same
     * value; the property setter of serviceFeeEnabledPerCheckout already forwards that value to
     * CartApi before the explicit call here.
     */
    private fun onCashDiscountSettingsUpdated(cashDiscountEnabled: Boolean) {
        serviceFeeEnabledPerCheckout = cashDiscountEnabled
        CartApi.setInitialServiceFeeFlag(cashDiscountEnabled)
    }

    private fun onServiceFeeEnabledPerCheckoutUpdated(serviceFeeEnabledPerCheckout: Boolean) {
        CartApi.setInitialServiceFeeFlag(serviceFeeEnabledPerCheckout)
    }

    /**
     * Used by loadMerchantSettings for the server's auto close time. Both null and the literal
     * text "null" are stored as "", which autoClosingTimeOrDefault and
     * autoOrDefaultBatchCloseDateTimeInEasternTime later replace with today's default close time.
     * It is written through updateDBSettings without queuing a key, so the value is never echoed
     * back in the delta payload.
     */
    private fun setAutoBatchCloseTime(autoCloseTime: String?, loginApi: LoginApi) {
        dbSettings.autoCloseTime = if (autoCloseTime == "null") "" else autoCloseTime ?: ""
        updateDBSettings(dbSettings, loginApi)
    }

    /**
     * Only the three *_TYPE keys are accepted; any other key throws IllegalArgumentException. When
     * the DbSettings setter reports a change, the row is updated, the key is queued and the
     * listener is told. An SQLException is logged, not rethrown.
     */
    private fun setETipPresetTypeSetting(key: SettingKey, tipPresetType: TipPresetType): Boolean {
        val success = when (key) {
            SettingKey.TIP_PRESET_1_TYPE -> dbSettings.setTipPreset1Type(tipPresetType)
            SettingKey.TIP_PRESET_2_TYPE -> dbSettings.setTipPreset2Type(tipPresetType)
            SettingKey.TIP_PRESET_3_TYPE -> dbSettings.setTipPreset3Type(tipPresetType)
            else -> throw IllegalArgumentException("$key is not a TipPresetType setting ")
        }
        if (success) {
            val dbHelper = generalApi.dbHelper
            try {
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(key)
                settingChangeListener?.onSettingChange(key)
            } catch (e: SQLException) {
                NABLog.e(TAG, "setETipPreset $key", e)
            }
        }
        return true
    }

    /**
     * The three funding card setters are used by loadFundingSettings and go through
     * setStringSetting, so their keys are queued as changes unless generalApi.isSyncing is true at
     * that moment.
     */
    private fun setFundingCardExpiryDate(fundingCardExpiryDate: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.FUNDING_CARD_EXPIRY_DATE, fundingCardExpiryDate, loginApi)
    }

    private fun setFundingCardName(fundingCardName: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.FUNDING_CARD_NAME, fundingCardName, loginApi)
    }

    private fun setFundingCardNo(fundingCardNo: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.FUNDING_CARD_NO, fundingCardNo, loginApi)
    }

    /**
     * Routes a nullable string to the matching DbSettings setter. An unlisted key is logged and
     * returns false without touching the row. For a listed key whose setter reports a change, the
     * row is persisted through updateDBSettings, which only writes for a logged-in live or
     * test-drive user, and then the key is queued and announced.
     */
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
        return true
    }

    /**
     * Writes value only while a live or test-drive user is logged in; otherwise nothing is
     * written, so a signed-out device keeps its changes in memory only. Every exception is logged
     * and reported instead of thrown, so callers carry on as if the write had succeeded.
     */
    private fun updateDBSettings(value: DbSettings, loginApi: LoginApi) {
        val dbHelper = generalApi.dbHelper
        try {
            if (loginApi.isUserLoggedInLiveOrTestDrive()) {
                // A pk of 0 marks an object that was never saved, such as a fresh DbSettings().
                // Copying the stored row's key makes the writes below target that existing row
                // rather than insert a second one, and the two customer-copy receipt flags are
                // carried over from it.
                if (value.pk == 0L) {
                    // Reuse the stored row's primary key and keep its customer copy receipt flags
                    dbHelper.setting?.run {
                        value.copyPK(this)
                        value.setCustomerCopyReceiptAlwaysPrintEnabled(this.isCustomerCopyReceiptAlwaysPrintEnabled)
                        value.setCustomerCopyReceiptAskEachTransaction(this.isCustomerCopyReceiptAskEachTransaction)
                    }
                }
                value.setUser(loginApi)

                // createIfNotExists inserts the row only if no row with its key exists; update
                // then writes all fields, so a row that already existed still receives the new
                // values.
                dbHelper.settingsDao?.createIfNotExists(value)
                dbHelper.settingsDao?.update(value)
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "updateDbSettings", e, true)
        }
    }

    /**
     * Shared tail of setStringSetting: persist, queue the key, and notify only when
     * refreshTransactionList is true. The shown caller always passes true.
     */
    private fun updateDBSettingsAddKeyAndUpdateListener(value: DbSettings, key: SettingKey, loginApi: LoginApi, refreshTransactionList: Boolean) {
        updateDBSettings(value, loginApi)
        addChangedSetting(key)
        if (refreshTransactionList) {
            settingChangeListener?.onSettingChange(key)
        }
    }

    /**
     * Queues key for the next getSettingsJson unless generalApi.isSyncing is true, so values
     * applied during a sync are not sent back as if the user had edited them. The list accepts
     * duplicates; getSettingsJson handles a repeated key by copying the same current value again.
     */
    @VisibleForTesting
    fun addChangedSetting(key: SettingKey) {
        if (!generalApi.isSyncing) {
            _changedSettings.add(key)
        }
    }

    /*
    Adds to the swiped/chip transaction count and saves it

    * */
    fun addToTransactionCount() {
        // The count is raised in memory before the write, so after an SQLException the in-memory
        // count stays ahead of the stored one. SWIPED_CHIP_TRANSACTION_COUNT has no branch in
        // getSettingsJson, so queuing it sends nothing to the server.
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

    /**
     * Clears the tips-adjust alert flag once auto close is on and the current time is more than
     * two hours before the close time, so the alert can show again in the next window. With close
     * at 22:00 Eastern, a check at 15:00 clears the flag; a check at 20:30 leaves it as it is.
     */
    @VisibleForTesting
    fun checkAndResetBatchTipsAdjustAlertEveryday() {
        if (isAutoBatchCloseEnabled && isBatchCloseTipsAdjustAlertShown && isAutoBatchCloseTimeBefore2Hours) {
            setBatchCloseTipsAdjustAlertShown(false)
        }
    }

    /**
     * Maps a PIN timeout in milliseconds to a selection index from 1 to 8. For example 300000 (5 ×
     * 60 × 1000) gives 3 and 86400000 (24 hours) gives 8. Any unlisted value falls to the else
     * branch, is passed to the assert helper and yields 0 when that helper returns.
     */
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

    /**
     * Chooses the DbSettings instance every other member reads. With no live or test-drive user it
     * installs a fresh, unsaved DbSettings and persists nothing. On the first call, and on every
     * call in test drive, it takes the stored row or a new one, binds it to the user and inserts
     * it if absent. Otherwise, when dbSettings.userChaged(loginApi) is true, the existing object
     * is re-saved through updateDBSettings, which rebinds it to the current user.
     */
    @Throws(SQLException::class, NullPointerException::class)
    fun createDbSettings(loginApi: LoginApi) {
        // Load default settings if the user is not logged in
        if (!loginApi.isUserLoggedInLiveOrTestDrive()) {
            NABLog.breadcrumb("Loading default settings. loggedIn=${loginApi.isUserLoggedIn} testDrive=${loginApi.isTestDriveUserExist}")
            dbSettings = DbSettings()
            return
        }
        if (!isDbSettingsInitialized || generalApi.isTestDrive) {
            val dbHelper = generalApi.dbHelper
            val setting = dbHelper.setting ?: DbSettings()
            setting.setUser(loginApi)

            dbHelper.settingsDao?.createIfNotExists(setting)
            dbSettings = setting
        } else if (dbSettings.userChaged(loginApi)){
            updateDBSettings(dbSettings, loginApi)
        }
    }

    /**
     * Selects which ImagesRepository call getLogo makes and which file name suffix it uses.
     */
    private enum class LogoType {
        Normal,
        Custom
    }

    companion object {
        private val TAG = SettingsApi::class.java.simpleName

        private const val SECONDS_TO_MILLISECONDS = 1000
        /**
         * 60 × 1000 = 60000 milliseconds.
         */
        private const val MINUTES_TO_MILLISECONDS = 60 * SECONDS_TO_MILLISECONDS
        /**
         * 60 × 60000 = 3600000 milliseconds; 24 of these give the 86400000 that maps to selection
         * 8.
         */
        private const val HOURS_TO_MILLISECONDS = 60 * MINUTES_TO_MILLISECONDS
        /**
         * Width in pixels that a local receipt logo is scaled to before Base64 encoding in
         * getSettingsJson; the second-screen logo is not scaled.
         */
        private const val RECEIPT_MERCHANT_LOGO_WIDTH_PIXELS = 200
        /**
         * 3600 seconds; the batch close checks subtract 2 × this, or 7200 seconds, from the close
         * time.
         */
        private const val HOURS_TO_SECONDS = 60 * 60L

        /**
         * Same text autoOrDefaultBatchCloseTimeInET returns when no close date-time can be built.
         */
        const val DEFAULT_AUTO_CLOSE_TIME = "10:00PM ET"
        /**
         * Together with the minute and second below, gives the 22:00:00 Eastern default used by
         * defaultBatchCloseDateTimeInEasternTime.
         */
        private const val DEFAULT_BATCH_CLOSE_HOUR = 22
        private const val DEFAULT_BATCH_CLOSE_MINUTE = 0
        private const val DEFAULT_BATCH_CLOSE_SECOND = 0
        /**
         * Same value autoClosePrintTime falls back to when the stored print time is blank.
         */
        const val DEFAULT_AUTO_CLOSE_PRINT_TIME = "06:05:00"
        const val DEFAULT_MANUAL_CLOSE_PRINT_TIME = "03:00:00"

        /**
         * Converts between a percent and a rate, for example 8.25 ↔ 0.0825. Dividing by 100 always
         * gives a terminating decimal, so BigDecimal.divide without a MathContext does not throw
         * here.
         */
        private val ONE_HUNDRED = BigDecimal(100)
        private val CASH_DISCOUNT_PERCENT_SCALE_FACTOR = BigDecimal(1000)
        /**
         * Same 60-day limit that hasRatingShown applies as a literal.
         */
        private const val DAYS_SINCE_LAST_RATING_SHOWN_THRESHOLD = 60
        /**
         * Same count of 2 that loadSettings compares errorCounterDuringLogin against as a literal.
         */
        private const val LOGIN_ERROR_COUNT_THRESHOLD = 2
        /**
         * The preference key strings below are also spelled out literally in the accessors that
         * read and write them, so a change here must be made there too.
         */
        private const val PREFERENCE_KEY_PROMPT_FOR_PENDING_OFFLINE_TRANSACTIONS = "prompt_for_pending_offline_transactions"
        private const val PREFERENCE_KEY_TIPS_ADJUST__ALERT_SHOWN = "tipsAdjustAlertShown"
    }


    /**
     * Unlisted keys are logged and return 0, which cannot be told apart from a stored 0.
     * APP_BUSINESS_THEME returns the theme's server id, the same id that setIntSetting turns back
     * into a theme with toAppBusinessTheme.
     */
    fun getIntSetting(key: SettingKey): Int = when (key) {
        SettingKey.APP_BUSINESS_THEME -> dbSettings.appBusinessTheme.serverThemeId
        SettingKey.CUSTOM_INVOICE_STARTING_NUMBER -> dbSettings.customInvoiceStartingNumber
        SettingKey.OFFLINE_MAX_AMOUNT_PER_TRANSACTION -> dbSettings.offlineMaxAmountPerTransaction
        SettingKey.OFFLINE_MAX_NUMBER_OF_TRANSACTIONS -> dbSettings.offlineMaxNumberOfTransactions
        else -> {
            NABLog.d(TAG, "$key is not an int setting")
            0
        }
    }

    /**
     * Returns the stored value for string-typed keys.
     */
    fun getStringSetting(key: SettingKey): String? =
        when (key) {
            SettingKey.AUTO_CLOSE_TIME -> dbSettings.autoCloseTime
            SettingKey.AUTO_CLOSE_PRINT_TIME -> dbSettings.autoClosePrintTime
            SettingKey.ENROLLED_FUNDING_PROGRAM_ID -> dbSettings.getEnrolledFundingProgramId()
            SettingKey.ENROLLED_FUNDING_PROGRAM_NAME -> dbSettings.getEnrolledFundingProgramName()
            SettingKey.ENROLLED_FUNDING_STATUS_ID -> dbSettings.getEnrolledFundingStatusId()
            SettingKey.FUNDING_CARD_NAME -> dbSettings.getFundingCardName()
            SettingKey.FUNDING_CARD_NO -> dbSettings.getFundingCardNo()
            SettingKey.FUNDING_CARD_EXPIRY_DATE -> dbSettings.getFundingCardExpiryDate()
            SettingKey.GIFT_CARD_PRESET_AMOUNTS -> dbSettings.getGiftCardPresetAmounts()
            SettingKey.MANUAL_CLOSE_CAPTURE_TIME -> dbSettings.getManualCloseCaptureTime()
            SettingKey.LOYALTY_MINIMUM_TO_SPEND -> dbSettings.getLoyaltyMinimumToSpend()
            SettingKey.LOYALTY_PROGRAM_NAME -> dbSettings.getLoyaltyProgramName()
            SettingKey.LOYALTY_POINTS_NAME -> dbSettings.getLoyaltyPointsName()

            else -> {
                NABLog.d(TAG, "$key is not a string setting")
                // For an unsupported key only debug builds throw; release builds log and return
                // null, which the non-null wrappers below then turn into an IllegalStateException.
                if (BuildConfig.DEBUG)
                    throw IllegalArgumentException("$key is not a string setting")
                null
            }
        }

    /**
     * Throws IllegalStateException when nothing is stored. An empty string is returned as is, and
     * the callers below substitute the default close time for it.
     */
    val autoBatchCloseTime: String
        get() = this.getStringSetting(SettingKey.AUTO_CLOSE_TIME)
            ?: throw IllegalStateException("Auto Close Time should not be null")

    /**
     * A missing or blank print time reads as "06:05:00", equal to DEFAULT_AUTO_CLOSE_PRINT_TIME.
     */
    val autoClosePrintTime: String
        get() = this.getStringSetting(SettingKey.AUTO_CLOSE_PRINT_TIME)?.takeIf { it.isNotBlank() }
            ?: "06:05:00"

    /**
     * Only an empty stored time is replaced, by today's 22:00 Eastern ISO date-time; any non-empty
     * text, well-formed or not, is returned unchanged.
     */
    val autoClosingTimeOrDefault: String

        @VisibleForTesting
        get() = this.autoBatchCloseTime.ifEmpty { this.defaultBatchCloseDateTimeInEasternTime }

    /**
     * Returns the stored time only when it is a strict HH:mm:ss string; anything else gives
     * today's 22:00 Eastern date-time. The result therefore has one of two shapes, such as
     * "21:30:00" or a full ISO offset date-time, and is "" when even the default cannot be built.
     */
    @VisibleForTesting
    val autoOrDefaultBatchCloseDateTimeInEasternTime: String
        get() = this.autoBatchCloseTime.let { if (!isValid24HourTimeFormat(it)) this.defaultBatchCloseDateTimeInEasternTime else it }

    /**
     * A blank result, which only happens when building the default failed, becomes "10:00PM ET".
     * Otherwise Util turns the time or date-time into its 12-hour Eastern display form.
     */
    val autoOrDefaultBatchCloseTimeInET: String
        get() {
            val closeDateTime = this.autoOrDefaultBatchCloseDateTimeInEasternTime
            if (closeDateTime.isBlank()) {
                return "10:00PM ET"
            }
            return Util.getTimeIn12HoursFormatInEasternDateTimeWithET(closeDateTime)
        }

    /**
     * Unlisted keys are logged and return BigDecimal.ZERO, which cannot be told apart from a
     * stored zero.
     */
    @VisibleForTesting
    fun getBigDecimalSetting(key: SettingKey): BigDecimal = when (key) {
        SettingKey.TAX_PERCENT -> dbSettings.taxPercent
        SettingKey.TAX_CITY_PERCENT -> dbSettings.cityTaxPercent
        SettingKey.TAX_COUNTY_PERCENT -> dbSettings.countyTaxPercent
        SettingKey.VOID_REFUND_LIMIT -> dbSettings.subUserRefundVoidLimit
        SettingKey.TIP_PRESET_1 -> dbSettings.tipPreset1
        SettingKey.TIP_PRESET_2 -> dbSettings.tipPreset2
        SettingKey.TIP_PRESET_3 -> dbSettings.tipPreset3
        SettingKey.PIN_TIMEOUT -> dbSettings.pinTimeout
        SettingKey.CASH_DISC_FIXED_AMT -> dbSettings.cashDiscountFixedAmount
        SettingKey.CASH_DISC_FLOOR_AMT -> dbSettings.cashDiscountFloorAmount
        SettingKey.CASH_DISC_AMT_PERCENT -> dbSettings.cashDiscountAmountPercent
        SettingKey.CASHIER_VOID_LIMIT -> dbSettings.cashierVoidLimit
        SettingKey.CASHIER_REFUND_LIMIT -> dbSettings.cashierRefundLimit
        else -> {
            NABLog.d(TAG, "$key is not a big decimal setting")
            BigDecimal.ZERO
        }
    }

    /**
     * Unlisted keys are logged and return false. Most keys read plain DbSettings fields, but a few
     * read DbSettings methods instead, such as hasRatingShown(), pushNotificationsEnabled(),
     * wasLoyaltyPreviouslyEnabled(), isKdsEnabled() and allowOverrideSoldBy().
     */
    @VisibleForTesting
    fun getBooleanSetting(key: SettingKey): Boolean = when (key) {
        SettingKey.MANUAL_CAPTURE_ENABLED -> dbSettings.manualCaptureEnabled
        SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED -> dbSettings.autoPaxPrintClosingReportEnabled
        SettingKey.VOID_REFUND_ENABLED -> dbSettings.voidRefundEnabled
        SettingKey.CASHIER_VOID_ENABLED -> dbSettings.isCashierVoidEnabled
        SettingKey.CASHIER_REFUND_ENABLED -> dbSettings.isCashierRefundEnabled
        SettingKey.STORE_FORWARD_ENABLED -> dbSettings.storeForwardEnabled
        SettingKey.ALLOW_PIN_DEBIT -> dbSettings.allowPinDebit
        SettingKey.FORCE_PIN_DEBIT_ENABLED -> dbSettings.forcePinDebitEnabled
        SettingKey.PRINT_STAR -> dbSettings.starPrintingEnabled
        SettingKey.RECEIPT_COPY -> dbSettings.bccMerchantOnReceipts
        SettingKey.RECEIPT_MAP -> dbSettings.mapShowsOnReceipt
        SettingKey.SIGNATURE_REQUIRED -> dbSettings.requireSignature
        SettingKey.TAX_AUTO -> dbSettings.autoRefreshTax
        SettingKey.TAX_PER_TRANSACTION -> dbSettings.taxPerTransaction
        SettingKey.CASHIER_TAX_PER_TRANSACTION -> dbSettings.cashierTaxPerTransaction
        SettingKey.EXPRESS_ITEM_TAX -> dbSettings.expressItemTax
        SettingKey.TIP_ENABLED -> dbSettings.tipEnabled
        SettingKey.TIP_BEFORE_TRANSACTION -> dbSettings.tipBeforeTransaction
        SettingKey.RECEIPT_OPTIONS_ENABLED -> dbSettings.isReceiptOptionsScreenDefault
        SettingKey.COMBINE_TIP_SIGN_ENABLED -> dbSettings.combineTipSignEnabled
        SettingKey.TIP_PRESET_1_ENABLED -> dbSettings.tipPreset1Enabled
        SettingKey.TIP_PRESET_2_ENABLED -> dbSettings.tipPreset2Enabled
        SettingKey.TIP_PRESET_3_ENABLED -> dbSettings.tipPreset3Enabled
        SettingKey.CASH_DRAWER_ENABLED -> dbSettings.cashDrawerEnabled
        SettingKey.CASH_DRAWER_PIN_ENABLED -> dbSettings.cashDrawerPinEnabled
        SettingKey.FRICTIONLESS_ENABLED -> dbSettings.frictionlessEnabled
        SettingKey.PIN_ENABLED -> dbSettings.pinEnabled
        SettingKey.HAS_RATING_SHOWN -> dbSettings.hasRatingShown()
        SettingKey.ESN_ENABLED -> dbSettings.esnEnabled
        SettingKey.CASH_DISC_ENABLED -> dbSettings.cashDiscountEnabled
        SettingKey.CASH_DISC_TRANS_ENABLED -> dbSettings.cashDiscountTransactionEnabled
        SettingKey.CASH_DISC_FLOOR_ENABLED -> dbSettings.cashDiscountFloorEnabled
        SettingKey.CASH_DISC_AGREEMENT_ACCEPTED -> dbSettings.cashDiscountAgreementAccepted
        SettingKey.BARCODE_LOOKUP_ENABLED -> dbSettings.barcodeLookupEnabled
        SettingKey.EXPRESS_VIEW_ENABLED -> dbSettings.isExpressItemDefault
        SettingKey.EXPRESS_CATEGORY_ENABLED -> dbSettings.expressCategoryEnabled
        SettingKey.TWO_FACTOR_ENABLED -> dbSettings.twoFAEnabled
        SettingKey.TWO_FACTOR_FORCED_ENABLED -> dbSettings.twoFAForcedEnabled
        SettingKey.RECEIPT_AUTO_PRINT_ENABLED -> dbSettings.receiptAutoPrintEnabled
        SettingKey.IGNORE_AVS_ALERT_ENABLED -> dbSettings.ignoreAVSAlertEnabled
        SettingKey.TICKETS_ENABLED -> dbSettings.ticketsEnabled
        SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED -> dbSettings.signAndTipOnPaperEnabled
        SettingKey.TIME_CLOCK_ENABLED -> dbSettings.timeClockEnabled
        SettingKey.CITI_PAY_ENABLED -> dbSettings.citiPayEnabled
        SettingKey.NEXT_DAY_FUNDING_QUALIFIED -> dbSettings.nextDayFundingQualified
        SettingKey.SAME_DAY_FUNDING_QUALIFIED -> dbSettings.sameDayFundingQualified
        SettingKey.INSTANT_FUNDING_QUALIFIED -> dbSettings.instantFundingQualified
        SettingKey.NEXT_DAY_FUNDING_ENABLED -> dbSettings.nextDayFundingEnabled
        SettingKey.SAME_DAY_FUNDING_ENABLED -> dbSettings.sameDayFundingEnabled
        SettingKey.INSTANT_FUNDING_ENABLED -> dbSettings.instantFundingEnabled
        SettingKey.EBT_SNAP_ENABLED -> dbSettings.ebtSnapEnabled
        SettingKey.SECOND_SCREEN_COMPANY_LOGO_ENABLED -> dbSettings.secondScreenCompanyLogoEnabled
        SettingKey.SECOND_SCREEN_CUSTOM_LOGO_ENABLED -> dbSettings.secondScreenCustomLogoEnabled
        SettingKey.IS_PREFERRED_EDGE -> dbSettings.isPreferredEdge
        SettingKey.CAN_SWITCH_TO_PREFERRED_EDGE -> dbSettings.canSwitchToPreferredEdge
        SettingKey.CAN_SWITCH_PRICING_BACK -> dbSettings.canSwitchPricingBack
        SettingKey.HAS_PENDING_PRICING_CHANGE -> dbSettings.hasPendingPricingChange
        SettingKey.SHOW_CUSTOM_INVOICE_ENABLED -> dbSettings.isCustomInvoiceEnabled
        SettingKey.MANAGER_CAN_CREATE_INVOICE_EDIT_INVENTORY -> dbSettings.managerCanAccessInvoice
        SettingKey.MANAGER_CAN_ACCESS_REPORTS -> dbSettings.isManagerActivityAccessEnabled
        SettingKey.CUSTOM_INVOICE_NUMBERING_ENABLED -> dbSettings.customInvoiceNumberingEnabled
        SettingKey.CUSTOM_INVOICE_NUMBERING_REQUIRED_ENABLED -> dbSettings.customInvoiceNumberingRequiredEnabled
        SettingKey.CUSTOM_INVOICE_RESTART_BATCHES -> dbSettings.customInvoiceRestartBatches
        SettingKey.CUSTOM_INVOICE_APPLY_TO_PORTFOLIO -> dbSettings.customInvoiceApplyToPortfolio
        SettingKey.GIFT_CARD_ENABLED -> dbSettings.isGiftCardEnabled
        SettingKey.GIFT_CARD_PIN_CLEAR -> dbSettings.isGiftCardPinClear
        SettingKey.PUSH_NOTIFICATIONS_ENABLED -> dbSettings.pushNotificationsEnabled()
        SettingKey.IS_CBD_USER -> dbSettings.isCbdMerchant
        SettingKey.IS_MJ_USER -> dbSettings.isMjMerchant
        SettingKey.IS_SMS_ENABELED -> dbSettings.isSmsEnabled
        SettingKey.IS_PAVT_INVOICE_ENABLED -> dbSettings.isPavtInvoiceEnabled
        SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT -> dbSettings.isCustomerCopyReceiptAlwaysPrintEnabled
        SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION -> dbSettings.isCustomerCopyReceiptAskEachTransaction
        SettingKey.CASH_PAYMENT -> dbSettings.isCashPaymentEnabled
        SettingKey.DISCOUNTED_CASH_DISPLAY -> dbSettings.isDiscountedCashDisplayEnabled
        SettingKey.LOYALTY_ENABLED -> dbSettings.isLoyaltyEnabled
        SettingKey.LOYALTY_PREVIOUSLY_ENABLED -> dbSettings.wasLoyaltyPreviouslyEnabled()
        SettingKey.LAVA_ENABLED -> dbSettings.isLavaEnabled
        SettingKey.LOYALTY_SMS_ENABLED -> dbSettings.loyaltySmsEnabled
        SettingKey.AUTO_VOID_DUPE_TRANSACTIONS_ENABLED -> dbSettings.autoVoidDupeTransactionsEnabled
        SettingKey.QSR_ENABLED -> dbSettings.isQsrEnabled
        SettingKey.KDS_ENABLED -> dbSettings.isKdsEnabled()
        SettingKey.PRINT_TICKET_TAB_WITH_PRICE_ENABLED -> dbSettings.isPrintTicketTabWithPriceEnabled
        SettingKey.ALLOW_OVERRIDE_SOLD_BY -> dbSettings.allowOverrideSoldBy()
        SettingKey.DECIMAL_COUNT_ENABLED -> dbSettings.isDecimalCountEnabled
        else -> {
            NABLog.d(TAG, "$key is not a boolean setting")
            false
        }
    }

    val autoVoidDupeTransactionsEnabled: Boolean get() = this.getBooleanSetting(SettingKey.AUTO_VOID_DUPE_TRANSACTIONS_ENABLED)

    val autoPaxPrintClosingReportEnabled: Boolean get() = this.getBooleanSetting(SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED)

    val canSwitchPricingBack: Boolean get() = this.getBooleanSetting(SettingKey.CAN_SWITCH_PRICING_BACK)

    val allowPinDebit: Boolean get() = this.getBooleanSetting(SettingKey.ALLOW_PIN_DEBIT)

    val canSwitchToPreferredEdge: Boolean get() = this.getBooleanSetting(SettingKey.CAN_SWITCH_TO_PREFERRED_EDGE)

    val allowOverrideSoldBy: Boolean get() = this.getBooleanSetting(SettingKey.ALLOW_OVERRIDE_SOLD_BY)

    /**
     * The stored theme counts only when FeaturesApi reports theme switching as supported;
     * otherwise the result is TERMINAL whatever is stored, which also makes qsrMode false.
     * FeaturesApi is resolved from Koin on every read.
     */
    val appBusinessTheme: AppBusinessTheme
        get() = if (get<FeaturesApi>().isThemeSwitchingSupported())
            getIntSetting(SettingKey.APP_BUSINESS_THEME).toAppBusinessTheme()
        else AppBusinessTheme.TERMINAL

    /**
     * Launches resetSecurity for loginApi.currentUser in a new CoroutineScope on the given
     * dispatcher. The scope is not kept anywhere, so the returned Job is the only handle for
     * waiting on or cancelling the reset.
     */
    fun doResetSecurityPinAsync(loginApi: LoginApi, dispatcher: CoroutineDispatcher): Job {
        return CoroutineScope(dispatcher).launch {
            resetSecurity(loginApi.currentUser)
        }
    }


    /**
     * Assigned only by createDbSettings; reading it earlier throws
     * UninitializedPropertyAccessException, which isDbSettingsInitialized lets callers check for.
     */
    lateinit var dbSettings: DbSettings

    // Settings that don't come from the service
    var kitchenPrinterEnabled = false
        /**
         * Held only in memory: loadMerchantSettings and setKitchenPrinterEnabled assign it, and it
         * is never written to DbSettings or queued, so each new instance starts with false.
         */
        private set

    /**
     * Not stored in DbSettings. Each assignment pushes the value to CartApi's initial service fee
     * flag, and setCashDiscountEnabled resets it to match the cash discount setting.
     */
    var serviceFeeEnabledPerCheckout = false
        set(enabled) {
            NABLog.d(TAG, "setServiceFeeEnabledPerCheckout $enabled")
            field = enabled
            onServiceFeeEnabledPerCheckoutUpdated(enabled)
        }

    @VisibleForTesting
    val ratingLastShown: String? get() = dbSettings.ratingLastShown

    val expressItemTaxEnabled: Boolean get() = getBooleanSetting(EXPRESS_ITEM_TAX)

    val cashDiscountTransactionEnabled: Boolean get() = getBooleanSetting(CASH_DISC_TRANS_ENABLED)

    val discountedCashDisplayEnabled : Boolean get() = getBooleanSetting(DISCOUNTED_CASH_DISPLAY)

    val cashDiscountFloorEnabled: Boolean get() = getBooleanSetting(CASH_DISC_FLOOR_ENABLED)

    val cashDiscountFloorAmount: BigDecimal get() = getBigDecimalSetting(CASH_DISC_FLOOR_AMT)

    /**
     * error() raises IllegalStateException when the stored value is null. loadLoyaltySettings
     * writes these three strings only when loyalty is enabled.
     */
    val loyaltyProgramName: String get() = getStringSetting(LOYALTY_PROGRAM_NAME) ?: error("Expected Loyalty Program Name to be non-null")

    val loyaltyPointsName: String get() = getStringSetting(LOYALTY_POINTS_NAME) ?: error("Expected Loyalty Points Name to be non-null")

    val loyaltyMinimumToSpend: String get() = getStringSetting(LOYALTY_MINIMUM_TO_SPEND) ?: error("Expected Loyalty Minimum to Spend to be non-null")

    val cashierVoidLimit: BigDecimal get() = getBigDecimalSetting(CASHIER_VOID_LIMIT)

    val cashierRefundLimit: BigDecimal get() = getBigDecimalSetting(CASHIER_REFUND_LIMIT)

    val cashierRefundEnabled: Boolean get() = getBooleanSetting(CASHIER_REFUND_ENABLED)

    val cashierVoidEnabled: Boolean get() = getBooleanSetting(CASHIER_VOID_ENABLED)

    val manualCloseCaptureTime: String get() = getStringSetting(MANUAL_CLOSE_CAPTURE_TIME) ?: error("Manual Close Time should not be null")

    val loyaltySmsEnabled: Boolean get() = getBooleanSetting(LOYALTY_SMS_ENABLED)

    val managerCanCreateInvoiceAndEditInventory: Boolean get() = getBooleanSetting(MANAGER_CAN_CREATE_INVOICE_EDIT_INVENTORY)

    val managerCanAccessReports: Boolean get() = getBooleanSetting(MANAGER_CAN_ACCESS_REPORTS)

    /**
     * Counts only when the merchant-wide per-transaction tax is also on: a cashier flag of true
     * with TAX_PER_TRANSACTION false gives false. getSettingsJson sends this combined value, not
     * the raw cashier flag.
     */
    val cashierTaxPerTransactionEnabled: Boolean get() = getBooleanSetting(CASHIER_TAX_PER_TRANSACTION) && taxPerTransactionEnabled

    val frictionlessEnabled: Boolean get() = getBooleanSetting(FRICTIONLESS_ENABLED)

    val customInvoiceNumberingRequiredEnabled: Boolean
        get() = getBooleanSetting(CUSTOM_INVOICE_NUMBERING_REQUIRED_ENABLED)

    val customInvoiceStartingNumber: Int
        get() = getIntSetting(CUSTOM_INVOICE_STARTING_NUMBER)

    val customInvoiceNumberingEnabled: Boolean
        get() = getBooleanSetting(CUSTOM_INVOICE_NUMBERING_ENABLED)

    val customInvoiceRestartBatches: Boolean
        get() = getBooleanSetting(CUSTOM_INVOICE_RESTART_BATCHES)

    val customInvoiceApplyToPortfolio: Boolean
        get() = getBooleanSetting(CUSTOM_INVOICE_APPLY_TO_PORTFOLIO)

    val citiPayEnabled: Boolean get() = getBooleanSetting(CITI_PAY_ENABLED)

    val ebtSnapEnabled: Boolean get() = getBooleanSetting(EBT_SNAP_ENABLED)

    val esnEnabled: Boolean get() = getBooleanSetting(ESN_ENABLED)

    val manualCaptureEnabled: Boolean get() = getBooleanSetting(MANUAL_CAPTURE_ENABLED)

    val cityTaxPercent: BigDecimal get() = getBigDecimalSetting(TAX_CITY_PERCENT)

    val countyTaxPercent: BigDecimal get() = getBigDecimalSetting(TAX_COUNTY_PERCENT)

    val forcePinDebitEnabled: Boolean get() = getBooleanSetting(FORCE_PIN_DEBIT_ENABLED)

    val ignoreAVSAlertEnabled: Boolean get() = getBooleanSetting(IGNORE_AVS_ALERT_ENABLED)

    val giftCardEnabled: Boolean get() = getBooleanSetting(GIFT_CARD_ENABLED)

    /**
     * Read straight from DbSettings rather than through a SettingKey dispatch;
     * loadMerchantSettings stores it along its own path.
     */
    val giftCardType: GiftCardType get() = dbSettings.giftCardType

    val giftCardPresetAmounts: String? get() = getStringSetting(GIFT_CARD_PRESET_AMOUNTS)

    val giftCardPinClear: Boolean get() = getBooleanSetting(GIFT_CARD_PIN_CLEAR)

    val receiptCopyEmails: String get() = dbSettings.bccEmails

    val receiptCopyEnabled: Boolean get() = getBooleanSetting(RECEIPT_COPY)

    val receiptMapEnabled: Boolean get() = getBooleanSetting(RECEIPT_MAP)

    val receiptAutoPrintEnabled: Boolean get() = getBooleanSetting(RECEIPT_AUTO_PRINT_ENABLED)

    /**
     * Splits the stored BCC string into a list with Util.emailStringToList; setEmailsToBcc joins a
     * list back with Util.emailListToString.
     */
    val emailsToBcc: List<String> get() = Util.emailStringToList(receiptCopyEmails)

    val offlineMaxNumberOfTransactions: Int get() = getIntSetting(OFFLINE_MAX_NUMBER_OF_TRANSACTIONS)

    val offlineMaxAmountPerTransaction: Int get() = getIntSetting(OFFLINE_MAX_AMOUNT_PER_TRANSACTION)

    val loyaltyEnabled: Boolean get() = getBooleanSetting(LOYALTY_ENABLED)

    val decimalCountEnabled: Boolean get() = getBooleanSetting(DECIMAL_COUNT_ENABLED)

    val kdsEnabled: Boolean get() = getBooleanSetting(KDS_ENABLED)

    val qsrEnabled: Boolean get() = getBooleanSetting(QSR_ENABLED)

    /**
     * Derived from appBusinessTheme, so it is false on devices without theme switching even when
     * QSR_ENABLED is true.
     */
    val qsrMode: Boolean get() = appBusinessTheme == AppBusinessTheme.QSR

    val secondScreenCompanyLogoEnabled: Boolean get() = getBooleanSetting(SECOND_SCREEN_COMPANY_LOGO_ENABLED)

    val secondScreenCustomLogoEnabled: Boolean get() = getBooleanSetting(SECOND_SCREEN_CUSTOM_LOGO_ENABLED)

    val cashDiscountEnabled get() = getBooleanSetting(CASH_DISC_ENABLED)

    val cashDiscountAgreementAccepted : Boolean get() = getBooleanSetting(CASH_DISC_AGREEMENT_ACCEPTED)

    val cashDiscountAmountByPercent get() = getBigDecimalSetting(CASH_DISC_AMT_PERCENT)

    val cashDiscountFixedAmount get() = getBigDecimalSetting(CASH_DISC_FIXED_AMT)

    val combineTipSignEnabled get() = getBooleanSetting(COMBINE_TIP_SIGN_ENABLED)

    /**
     * The three funding card getters turn a null stored value into "", so they never throw.
     */
    val fundingCardNo get() = getStringSetting(FUNDING_CARD_NO) ?: ""

    val fundingCardName get() = getStringSetting(FUNDING_CARD_NAME) ?: ""

    val fundingCardExpiryDate get() = getStringSetting(FUNDING_CARD_EXPIRY_DATE) ?: ""

    val printTicketTabWithPriceEnabled: Boolean
        get() = getBooleanSetting(PRINT_TICKET_TAB_WITH_PRICE_ENABLED)

    /**
     * Converts the stored percent to a rate only when it is above zero: 3.5 gives 0.035, while 0
     * or a negative value gives ZERO.
     */
    val cashDiscountAmountByPercentRate: BigDecimal
        get() {
            return if (Money(cashDiscountAmountByPercent).isGreaterThanZero()) {
                cashDiscountAmountByPercent.divide(ONE_HUNDRED)
            } else {
                BigDecimal.ZERO
            }
        }

    /**
     * With no current merchant the answer is CANNOT_UPGRADE. The cases are tested in order, and a
     * pending pricing change decides before the switch-back flag. Example: not preferred edge, can
     * switch, merchant not isHbtOrSalido and nothing pending gives CAN_UPGRADE; the same with a
     * pending change gives PENDING_ENABLE_EDGE; preferred edge with nothing pending gives
     * IS_EDGE_CAN_SWITCH_BACK or IS_EDGE_CANNOT_SWITCH_BACK depending on canSwitchPricingBack.
     */
    val currentEdgeStatus: EdgePreferredStatus
        get() {
            val currentMerchant: DbMerchantAccount = loginApi.currentMerchant
                ?: return EdgePreferredStatus.CANNOT_UPGRADE

            return when {
                !isPreferredEdge && canSwitchToPreferredEdge && !currentMerchant.isHbtOrSalido()
                        && !hasPendingPricingChange -> EdgePreferredStatus.CAN_UPGRADE
                !isPreferredEdge && hasPendingPricingChange -> EdgePreferredStatus.PENDING_ENABLE_EDGE
                isPreferredEdge && hasPendingPricingChange -> EdgePreferredStatus.PENDING_DISABLE_EDGE
                isPreferredEdge && canSwitchPricingBack && !hasPendingPricingChange -> EdgePreferredStatus.IS_EDGE_CAN_SWITCH_BACK
                isPreferredEdge && !canSwitchPricingBack && !hasPendingPricingChange -> EdgePreferredStatus.IS_EDGE_CANNOT_SWITCH_BACK
                else -> EdgePreferredStatus.CANNOT_UPGRADE
            }
        }

    // Today at 22:00:00 Eastern time, ISO offset formatted
    val defaultBatchCloseDateTimeInEasternTime: String
        get() = try {
            // The date comes from the current instant converted to Eastern time, so it is the
            // Eastern calendar date even when the device zone differs. A DateTimeException yields
            // "", which autoOrDefaultBatchCloseTimeInET maps to "10:00PM ET".
            DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                Instant.now().toEasternTime().withHour(DEFAULT_BATCH_CLOSE_HOUR).withMinute(DEFAULT_BATCH_CLOSE_MINUTE).withSecond(DEFAULT_BATCH_CLOSE_SECOND)
            )
        } catch (e: DateTimeException) {
            NABLog.e(TAG, "getDefaultBatchCloseDateTimeInEasternTime", e)
            ""
        }

    val pinEnabled: Boolean get() = getBooleanSetting(PIN_ENABLED)

    val pushNotificationsEnabled: Boolean get() = getBooleanSetting(PUSH_NOTIFICATIONS_ENABLED)

    val pinTimeout: BigDecimal get() = getBigDecimalSetting(PIN_TIMEOUT)

    val hasPendingPricingChange: Boolean get() = getBooleanSetting(HAS_PENDING_PRICING_CHANGE)

    /**
     * ratingLastShown holds an ISO offset date-time, normally written by loadFeedbackSettings.
     * When it lies more than 60 whole days before the start of today the result is false, whatever
     * flag is stored; otherwise the stored HAS_RATING_SHOWN flag decides. Duration.toDays
     * truncates, so 60 days and 23 hours still counts as 60 and keeps the flag. A date in the
     * future gives negative days and also keeps the flag.
     */
    val hasRatingShown: Boolean
        get() {
            val nowDate = LocalDate.now().atStartOfDay(ZoneId.systemDefault())

            ratingLastShown?.let {
                try {
                    val ratingLastShown = ZonedDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    val daysFromFeedback = Duration.between(ratingLastShown, nowDate).toDays()

                    NABLog.wtf("days from feedback", daysFromFeedback.toString())

                    if (daysFromFeedback > 60L)
                        return false
                } catch (e: DateTimeParseException) {
                    NABLog.e(TAG, "Failed to parse ratingLastShown: $it", e)
                    setRatingLastShown(nowDate.toString(), loginApi)
                }
            }

            return getBooleanSetting(HAS_RATING_SHOWN)
        }

    /**
     * Unlike the other typed getters, an unlisted key throws IllegalArgumentException instead of
     * returning a default.
     */
    @VisibleForTesting
    fun getETipPresetTypeSetting(key: SettingKey): TipPresetType {
        return when (key) {
            TIP_PRESET_1_TYPE -> dbSettings.tipPreset1Type
            TIP_PRESET_2_TYPE -> dbSettings.tipPreset2Type
            TIP_PRESET_3_TYPE -> dbSettings.tipPreset3Type
            else -> throw IllegalArgumentException("$key is not a TipPresetType setting ")
        }
    }

    /**
     * Maps the account's merchant login choice to its SettingKey, the reverse of setLoginSetting.
     * A null account, a null choice or any other value gives null.
     */
    fun getLoginSetting(account: DbUserAccount?): SettingKey? {
        if (account?.merchantAccountLoginSetting == null) return null

        return when(account.merchantAccountLoginSetting) {
            MerchantAccountLoginSetting.ASK_EVERY_TIME -> SettingKey.LOGIN_ASK_EVERY_TIME
            MerchantAccountLoginSetting.USE_DEFAULT -> SettingKey.LOGIN_USE_DEFAULT
            MerchantAccountLoginSetting.USE_LAST -> SettingKey.LOGIN_USE_LAST
            else -> null
        }
    }

    /**
     * Decrypts the stored PIN with a CryptoService resolved from Koin on every call; a null
     * account gives null without touching the service.
     */
    fun getPin(account: DbUserAccount?): String? {
        return account?.let {
            get<CryptoService>().aesDecrypt(it.pin, null)
        }
    }


    /**
     * Keys edited since the last getSettingsJson. The synchronizedList wrapper makes single adds
     * atomic for concurrent setters, but iteration is not locked by the wrapper, so
     * getSettingsJson holds the list's own lock while reading and clearing it.
     */
    private val _changedSettings = Collections.synchronizedList(mutableListOf<SettingKey>())

    /**
     * Builds the delta sync JSON of the settings and receipt info that changed since the last call
     * and clears the pending changes. Returns an empty string when nothing changed.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) fun getSettingsJson() : String {
        // Each *Changed flag decides whether its section appears in the payload. Every section
        // starts as an empty data model and receives, through copy, only the fields of changed
        // keys, so unchanged fields keep the model defaults.
        var userChanged = false
        var eodChanged = false
        var instantFundingChanged = false
        var tipPresetChanged = false
        var merchantChanged = false
        var twoFactorChanged = false
        var edgeChanged = false

        var edgeSettings: EdgeSettingsDataModel? = EdgeSettingsDataModel()
        var eodSettings: FundingSettingsDataModel? = FundingSettingsDataModel()

        var merchantSettings: MerchantSettingsDataModel? = MerchantSettingsDataModel()
        var twoFactorAuthSettings: TwoFactorSettingsDataModel? = TwoFactorSettingsDataModel()
        var userSettings: UserSettingsDataModel? = UserSettingsDataModel()

        // Holding the lock across both the loop and clear() means a key added concurrently lands
        // either in this payload or in the next one. Without the lock, it could be cleared without
        // ever being sent, or the loop could fail with a ConcurrentModificationException.
        synchronized(_changedSettings) {
            // Values are read from the current settings when the payload is built, not when the
            // key was queued, so a key changed twice sends only its latest value.
            _changedSettings.forEach {
                when(it) {
                    SettingKey.APP_BUSINESS_THEME -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(themeId = appBusinessTheme.serverThemeId)
                    }
                    // The funding card keys fill eodSettings without setting eodChanged, so they
                    // reach the payload only when INSTANT_FUNDING_ENABLED or
                    // SAME_DAY_FUNDING_ENABLED is queued as well.
                    SettingKey.FUNDING_CARD_NO -> {eodSettings = eodSettings!!.copy(fundingCardNumberLast4 = fundingCardNo)}
                    SettingKey.FUNDING_CARD_EXPIRY_DATE -> {eodSettings = eodSettings!!.copy(fundingCardExpiryDate = fundingCardExpiryDate)}
                    SettingKey.FUNDING_CARD_NAME -> {eodSettings = eodSettings!!.copy(fundingCardName = fundingCardName)}
                    SettingKey.GIFT_CARD_PRESET_AMOUNTS -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(giftCardPresetAmounts = giftCardPresetAmounts)
                    }
                    SettingKey.MANUAL_CLOSE_CAPTURE_TIME -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(manualCloseCaptureTime = manualCloseCaptureTime)
                    }
                    SettingKey.MANUAL_CAPTURE_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(manualCaptureEnabled = manualCaptureEnabled)
                    }
                    SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(autoPaxPrintClosingReportEnabled = autoPaxPrintClosingReportEnabled)
                    }
                    SettingKey.VOID_REFUND_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(voidRefundEnabled = voidRefundEnabled)
                    }
                    SettingKey.CASHIER_VOID_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierVoidEnabled = cashierVoidEnabled)
                    }
                    SettingKey.CASHIER_REFUND_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierRefundEnabled = cashierRefundEnabled)
                    }
                    SettingKey.STORE_FORWARD_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(storeAndForwardEnabled = storeForwardEnabled)
                    }
                    SettingKey.ALLOW_PIN_DEBIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(allowPinDebit = allowPinDebit)
                    }
                    SettingKey.FORCE_PIN_DEBIT_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(forcePinDebit = forcePinDebitEnabled)
                    }
                    SettingKey.PRINT_STAR -> {
                        userChanged = true
                        // PRINT_STAR goes out as printSupportEnabled, read through
                        // isPrinterSupportEnabled.
                        userSettings = userSettings!!.copy(printSupportEnabled = isPrinterSupportEnabled)
                    }
                    SettingKey.RECEIPT_COPY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptCopyEnabled = receiptCopyEnabled)
                    }
                    SettingKey.RECEIPT_MAP -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptMapEnabled = receiptMapEnabled)
                    }
                    SettingKey.SIGNATURE_REQUIRED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(signatureRequired = signatureRequiredEnabled)
                    }
                    SettingKey.TAX_AUTO -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(taxAutoEnabled = taxAutoEnabled)
                    }
                    SettingKey.TAX_PER_TRANSACTION -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(taxPerTransactionEnabled = taxPerTransactionEnabled)
                    }
                    SettingKey.CASHIER_TAX_PER_TRANSACTION -> {
                        merchantChanged = true
                        // Sends the combined cashierTaxPerTransactionEnabled, which is false
                        // whenever merchant-wide per-transaction tax is off, even if the cashier
                        // flag itself is true.
                        merchantSettings = merchantSettings!!.copy(cashierTaxPerTransactionEnabled = cashierTaxPerTransactionEnabled)
                    }
                    SettingKey.EXPRESS_ITEM_TAX -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(expressItemTaxableEnabled = expressItemTaxEnabled)
                    }
                    SettingKey.TIP_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(tipEnabled = tipEnabled)
                    }
                    SettingKey.TIP_BEFORE_TRANSACTION -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(tipBeforeTransaction = tipBeforeTransaction)
                    }
                    SettingKey.COMBINE_TIP_SIGN_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(combineTipsSignEnabled = combineTipSignEnabled)
                    }
                    // Any of the nine tip preset keys only raises tipPresetChanged; the full
                    // three-entry list is built once after the loop.
                    SettingKey.TIP_PRESET_1, SettingKey.TIP_PRESET_1_TYPE, SettingKey.TIP_PRESET_1_ENABLED -> tipPresetChanged = true
                    SettingKey.TIP_PRESET_2, SettingKey.TIP_PRESET_2_TYPE, SettingKey.TIP_PRESET_2_ENABLED -> tipPresetChanged = true
                    SettingKey.TIP_PRESET_3, SettingKey.TIP_PRESET_3_TYPE, SettingKey.TIP_PRESET_3_ENABLED -> tipPresetChanged = true
                    SettingKey.FRICTIONLESS_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(frictionlessEnabled = frictionlessEnabled)
                    }
                    SettingKey.PIN_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(pinEnabled = pinEnabled)
                    }
                    SettingKey.ESN_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(esnEnabled = esnEnabled)
                    }
                    SettingKey.CASH_DISC_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountEnabled = cashDiscountEnabled)
                    }
                    SettingKey.CASH_DISC_TRANS_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountPerTransactionEnabled = cashDiscountTransactionEnabled)
                    }
                    SettingKey.CASH_DISC_FLOOR_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountFloorAmountEnabled = cashDiscountFloorEnabled)
                    }
                    SettingKey.CASH_DISC_AGREEMENT_ACCEPTED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountAgreementAccepted = cashDiscountAgreementAccepted)
                    }
                    SettingKey.BARCODE_LOOKUP_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(barcodeLookupEnabled = isBarcodeLookUpServiceEnabled)
                    }
                    SettingKey.EXPRESS_VIEW_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(expressItemDefault = isExpressItemDefault)
                    }
                    SettingKey.EXPRESS_CATEGORY_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(expressCategoryEnabled = isExpressCategoryEnabled)
                    }
                    SettingKey.TWO_FACTOR_ENABLED -> {
                        twoFactorChanged = true
                        twoFactorAuthSettings = twoFactorAuthSettings!!.copy(enabled = twoFAEnabled)
                    }
                    SettingKey.TWO_FACTOR_FORCED_ENABLED -> {
                        twoFactorChanged = true
                        twoFactorAuthSettings = twoFactorAuthSettings!!.copy(enabled = twoFAForcedEnabled)
                    }
                    SettingKey.RECEIPT_AUTO_PRINT_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptAutoPrintEnabled = receiptAutoPrintEnabled)
                    }
                    SettingKey.IGNORE_AVS_ALERT_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(ignoreAvsAlertEnabled = ignoreAVSAlertEnabled)
                    }
                    SettingKey.TICKETS_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(ticketsEnabled = ticketsEnabled)
                    }
                    SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(signAndTipOnPaperEnabled = signAndTipOnPaperEnabled)
                    }
                    SettingKey.CITI_PAY_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(citiPayEnabled = citiPayEnabled)
                    }
                    // Only these two keys trigger the funding section. NEXT_DAY_FUNDING_ENABLED
                    // has no branch here and is not sent on its own.
                    SettingKey.INSTANT_FUNDING_ENABLED -> instantFundingChanged = true
                    SettingKey.SAME_DAY_FUNDING_ENABLED -> instantFundingChanged = true
                    SettingKey.EBT_SNAP_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(ebtEnabled = ebtSnapEnabled)
                    }
                    SettingKey.SECOND_SCREEN_COMPANY_LOGO_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(secondScreenCompanyLogoEnabled = secondScreenCompanyLogoEnabled)
                    }
                    SettingKey.SECOND_SCREEN_CUSTOM_LOGO_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(secondScreenCustomLogoEnabled = secondScreenCustomLogoEnabled)
                    }
                    SettingKey.IS_PREFERRED_EDGE -> {
                        edgeChanged = true
                        edgeSettings = edgeSettings!!.copy(isPreferredEdge = isPreferredEdge)
                    }
                    SettingKey.CAN_SWITCH_PRICING_BACK -> {
                        edgeChanged = true
                        edgeSettings = edgeSettings!!.copy(canSwitchPricingBack = canSwitchPricingBack)
                    }
                    SettingKey.HAS_PENDING_PRICING_CHANGE -> {
                        edgeChanged = true
                        edgeSettings = edgeSettings!!.copy(hasPendingPricingChange = hasPendingPricingChange)
                    }
                    SettingKey.SHOW_CUSTOM_INVOICE_ENABLED -> {
                        merchantChanged = true
                        // The stored flag holds the negation of the server's showInvoiceEnabled,
                        // because loadMerchantSettings stores !it. It is negated again here so the
                        // server gets back its own sense.
                        merchantSettings = merchantSettings!!.copy(showInvoiceEnabled = !showInvoiceEnabled)
                    }
                    SettingKey.MANAGER_CAN_CREATE_INVOICE_EDIT_INVENTORY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(managerCanCreateInvoiceAndEditInventory = managerCanCreateInvoiceAndEditInventory)
                    }
                    SettingKey.MANAGER_CAN_ACCESS_REPORTS -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(managerCanAccessReports = managerCanAccessReports)
                    }
                    SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(isCustomerCopyReceiptAlwaysPrint = isCustomerCopyReceiptAlwaysPrint)
                    }
                    SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(isCustomerCopyReceiptAskEachTransaction = isCustomerCopyReceiptAskEachTransaction)
                    }
                    SettingKey.CASH_PAYMENT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(allowCashPayment = isCashPaymentEnabled)
                    }
                    SettingKey.DISCOUNTED_CASH_DISPLAY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(discountedCashDisplayEnabled = discountedCashDisplayEnabled)
                    }
                    SettingKey.KDS_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(kdsEnabled = kdsEnabled)
                    }
                    SettingKey.PRINT_TICKET_TAB_WITH_PRICE_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(printTicketTabWithPrice = printTicketTabWithPriceEnabled)
                    }
                    SettingKey.ALLOW_OVERRIDE_SOLD_BY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(allowOverrideSoldBy = allowOverrideSoldBy)
                    }
                    SettingKey.TAX_PERCENT -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(taxPercent = taxPercent)
                    }
                    SettingKey.VOID_REFUND_LIMIT -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(voidRefundLimit = voidRefundLimit)
                    }
                    SettingKey.PIN_TIMEOUT -> {
                        userChanged = true
                        // The stored PIN timeout is in milliseconds and is sent as an Int; toInt
                        // drops any fractional part, so 300000.0 goes out as 300000.
                        userSettings = userSettings!!.copy(pinTimeout = pinTimeout.toInt())
                    }
                    SettingKey.CASH_DISC_FIXED_AMT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountFixedAmount = cashDiscountFixedAmount)
                    }
                    SettingKey.CASH_DISC_FLOOR_AMT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountFloorAmount = cashDiscountFloorAmount)
                    }
                    SettingKey.CASH_DISC_AMT_PERCENT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountAmountPercent = cashDiscountAmountByPercent)
                    }
                    SettingKey.CASHIER_VOID_LIMIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierVoidLimit = cashierVoidLimit)
                    }
                    SettingKey.CASHIER_REFUND_LIMIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierRefundLimit = cashierRefundLimit)
                    }
                    SettingKey.RECEIPT_OPTIONS_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(receiptOptionsDefault = isReceiptOptionsScreenDefault)
                    }
                    SettingKey.RECEIPT_COPY_EMAILS -> {
                        merchantChanged = true
                        // Empty entries produced by splitting the stored BCC string are dropped
                        // before the list is sent.
                        merchantSettings = merchantSettings!!.copy(bccEmailAddresses = listOf(*emailsToBcc.filter { it.isNotEmpty() }.toTypedArray()))
                    }
                    SettingKey.TWO_FACTOR_MOBILE -> {
                        twoFactorChanged = true
                        twoFactorAuthSettings = twoFactorAuthSettings!!.copy(mobileNumber = twoFAMobile)
                    }
                    else -> {}
                }
            }

            // Cleared inside the lock, so keys queued after this point wait for the next call.
            // Keys without a branch above, such as SWIPED_CHIP_TRANSACTION_COUNT, GIFT_CARD_TYPE
            // or the LOGIN_* keys, are discarded here without being sent.
            _changedSettings.clear()
        }

        // All three presets are always sent together, each with its amount, the ordinal of its
        // type and its enabled flag. For example, preset 1 at 15 percent and enabled becomes
        // TipPresetDataModel(15, TYPE_PERCENT.ordinal, true). loadUserSettings reads the ordinal
        // back through TipPresetType.values()[type], so the enum's order must stay stable.
        if (tipPresetChanged) {
            userSettings = userSettings!!.copy(
                tipDefaults = mutableListOf(
                    TipPresetDataModel(tipPreset1, tipPreset1Type.ordinal, tipPreset1Enabled),
                    TipPresetDataModel(tipPreset2, tipPreset2Type.ordinal, tipPreset2Enabled),
                    TipPresetDataModel(tipPreset3, tipPreset3Type.ordinal, tipPreset3Enabled)
                )
            )
            userChanged = true
        }

        var addressChanged = false
        var receiptInfoData = StreetAddressDataModel()

        // Same-day and instant funding are always sent as a pair, read from their current values,
        // whichever of the two was queued.
        if (instantFundingChanged) {
            eodChanged = true
            eodSettings = eodSettings!!.copy(
                sameDayFundingEnabled = isSameDayFundingEnabled,
                instantFundingEnabled = isInstantFundingEnabled)
        }

        // Receipt fields are tracked by ReceiptInfoApi's own changedList rather than
        // _changedSettings, and most of them go into the merchant section.
        if (receiptInfoApi.changedList.isNotEmpty()) {
            receiptInfoApi.changedList.forEach {
                when(it) {
                    ReceiptInfoKey.DISCLAIMER -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptDisclaimer = receiptInfoApi.disclaimer)
                    }
                    ReceiptInfoKey.NAME -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptMerchantName = receiptInfoApi.receiptMerchantName)
                    }
                    // The four address parts are collected into one StreetAddressDataModel, and it
                    // is attached as streetAddress only when at least one part changed. Parts that
                    // did not change keep the model's defaults within that object.
                    ReceiptInfoKey.ADDRESS1 -> {
                        addressChanged = true
                        receiptInfoData = receiptInfoData.copy(address1 = receiptInfoApi.receiptAddress1)
                    }
                    ReceiptInfoKey.CITY -> {
                        addressChanged = true
                        receiptInfoData = receiptInfoData.copy(city = receiptInfoApi.receiptCity)
                    }
                    ReceiptInfoKey.STATE -> {
                        addressChanged = true
                        receiptInfoData = receiptInfoData.copy(state = receiptInfoApi.receiptState)
                    }
                    ReceiptInfoKey.ZIP -> {
                        addressChanged = true
                        receiptInfoData = receiptInfoData.copy(zipCode = receiptInfoApi.receiptZip)
                    }
                    // COUNTRY, ADDRESS2, SHOW_MAP, EMAIL_ME, EMAIL_BCC and SOLD_BY_NAME are
                    // accepted but contribute nothing to the payload.
                    ReceiptInfoKey.COUNTRY -> {}
                    ReceiptInfoKey.ADDRESS2 -> {}
                    ReceiptInfoKey.MESSAGE -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptMessage = receiptInfoApi.receiptCustomMessage)
                    }
                    ReceiptInfoKey.SHOW_MAP -> {}
                    ReceiptInfoKey.PHONE -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptPhoneNumber = receiptInfoApi.receiptPhone)
                    }
                    ReceiptInfoKey.FAX -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptFaxNumber = receiptInfoApi.receiptFax)
                    }
                    ReceiptInfoKey.EMAIL -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptEmail = receiptInfoApi.receiptEmail)
                    }
                    ReceiptInfoKey.EMAIL_ME -> {}
                    ReceiptInfoKey.EMAIL_BCC -> {}
                    ReceiptInfoKey.WEBSITE -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptWebsite = receiptInfoApi.receiptWebsite)
                    }
                    ReceiptInfoKey.CUSTOMER_RATINGS -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(customerRatingEnabled = receiptInfoApi.customerRatingEnabled)
                    }
                    ReceiptInfoKey.TWITTER -> {
                        merchantChanged = true
                        // The social handles are trimmed of surrounding whitespace before sending.
                        merchantSettings = merchantSettings!!.copy(twitterLink = receiptInfoApi.twitterUserName.trim())
                    }
                    ReceiptInfoKey.FACEBOOK -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(facebookLink = receiptInfoApi.fbUserName.trim())
                    }
                    ReceiptInfoKey.YELP -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(yelpLink = receiptInfoApi.yelpUserName.trim())
                    }
                    ReceiptInfoKey.INSTAGRAM -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(instagramLink = receiptInfoApi.instaUserName.trim())
                    }
                    ReceiptInfoKey.SOCIAL_MEDIA -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(displaySocialMedia = receiptInfoApi.displaySocialMedia)
                    }
                    ReceiptInfoKey.SOLD_BY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(displaySoldBy = receiptInfoApi.displaySoldBy)
                    }
                    ReceiptInfoKey.SOLD_BY_NAME -> {}
                    ReceiptInfoKey.LOGO -> {
                        merchantChanged = true
                        // A local file logo is scaled down to 200 px wide and sent as Base64
                        merchantSettings = merchantSettings!!.copy(receiptMerchantLogo = receiptInfoApi.receiptMerchantLogo.let {
                            when {
                                it == null -> {
                                    ""
                                }
                                it.startsWith("file://") -> {
                                    BitmapFactory.decodeFile(it.replace("file://", ""), null)?.maxWidth(RECEIPT_MERCHANT_LOGO_WIDTH_PIXELS)?.toBase64String()
                                }
                                else -> {
                                    null
                                }
                            }
                        })
                    }
                    ReceiptInfoKey.DISPLAY_COMPANY_LOGO -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(displayCompanyLogo = receiptInfoApi.displayCompanyLogo)
                    }
                    ReceiptInfoKey.SECOND_SCREEN_CUSTOM_LOGO -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(secondScreenCustomLogo = receiptInfoApi.secondScreenCustomLogo.let {
                            when {
                                it == null -> {
                                    ""
                                }
                                it.startsWith("file://") -> {
                                    // Same handling as the receipt logo, except that the
                                    // second-screen logo is encoded at its full size without
                                    // scaling.
                                    BitmapFactory.decodeFile(it.replace("file://", ""), null)?.toBase64String()
                                }
                                else -> {
                                    null
                                }
                            }
                        })
                    }
                }
            }
            // The address goes out inside the merchant section, so any address change also turns
            // on merchantChanged.
            if (addressChanged) {
                merchantChanged = true
                merchantSettings = merchantSettings!!.copy(streetAddress = receiptInfoData)
            }
        }
        // Cleared even when nothing was in it, and outside the _changedSettings lock.
        receiptInfoApi.changedList.clear()

        // Printer changes are cleared on every call as well, though this payload carries no
        // printer data.
        get<PrinterDataApi>().clearChangedPrinters()
        var data = ""

        // When no section changed the result stays "", which saveToCloud(loginApi) treats as
        // nothing to send. tipPresetChanged already implies userChanged.
        if (userChanged || merchantChanged || eodChanged || tipPresetChanged || twoFactorChanged || edgeChanged) {
            val settingsAdapter = moshi.adapter(DeltaSyncDataModel::class.java)

            // Sections that did not change are passed as null, so the server receives only the
            // parts that were edited.
            data = settingsAdapter.toJson(DeltaSyncDataModel(
                userSettings = if (userChanged) userSettings else null,
                fundingSettings = if (eodChanged) eodSettings else null,
                merchantSettings = if (merchantChanged) merchantSettings else null,
                twoFactorSettings = if (twoFactorChanged) twoFactorAuthSettings else null,
                edgeSettings = if (edgeChanged) edgeSettings else null
            ))
        }

        return data
    }


    /**
     * Tips can be adjusted only when tips are on and tips are signed on paper.
     */
    val isAdjustTipsEnabled: Boolean
        get() = tipEnabled && signAndTipOnPaperEnabled

    /**
     * Auto close is defined as the opposite of manual capture, so this and
     * isManualBatchCloseEnabled are never both true.
     */
    val isAutoBatchCloseEnabled: Boolean
        get() = !manualCaptureEnabled

    /**
     * Whether the current eastern time is more than 2 hours before the auto batch close time
     */
    @get:VisibleForTesting
    val isAutoBatchCloseTimeBefore2Hours: Boolean
        get() {
            try {
                // Returns false when auto close is off, when either time cannot be obtained, or on
                // any exception, which is logged. Only the time form of the close setting is
                // parsed here, through Util.getTimeObjectInLocalTime. With close at 22:00:00, a
                // check at 19:59 is true, and one at exactly 20:00 is false because before() is
                // strict.
                if (isAutoBatchCloseEnabled) {
                    val easternDateTime = Util.getDateTimeObjectInEasternTime()
                    if (easternDateTime != null) {
                        val hours = autoBatchCloseTime
                        val autoBatchTime = Util.getTimeObjectInLocalTime(hours)
                        val autoBatchTimeMinus2Hours =
                            autoBatchTime
                                ?.toInstant()
                                ?.plusSeconds(-2 * HOURS_TO_SECONDS)
                                ?.let { Date.from(it) }
                        if (autoBatchTimeMinus2Hours != null) {
                            return easternDateTime.before(autoBatchTimeMinus2Hours)
                        }
                    } else {
                        // Thrown only to reach the catch below, which logs it and returns false.
                        throw IllegalStateException(
                            "Unable to get data time in eastern time",
                        )
                    }
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "isAutoBatchCloseTimeBefore2Hours", e)
            }
            return false
        }

    /**
     * True while the current Eastern time lies in the two hours before the auto close time, and
     * false when auto close is off or anything fails. Example with close "22:00:00": 20:30 is in
     * range; 19:00 is not. The exact boundary behaviour is decided by Util.isDateInRange.
     */
    val isAutoBatchCloseTimeIn2Hours: Boolean
        get() {
            try {
                if (isAutoBatchCloseEnabled) {
                    val easternDateTime = Util.getDateTimeObjectInEasternTime()
                    val autoBatchTimeIn24Hours = autoBatchCloseTime
                    NABLog.d(
                        TAG,
                        "Parsing auto batch close time of $autoBatchTimeIn24Hours with length of ${autoBatchTimeIn24Hours.length}",
                    )
                    // A plain "HH:mm:ss" value is 8 characters long, so anything longer is parsed
                    // as a full date-time and anything else as a time of day.
                    val autoBatchTime =
                        if (autoBatchTimeIn24Hours.length > 8) {
                            Util.getDateTimeInLocalTime(autoBatchTimeIn24Hours)
                        } else {
                            Util.getTimeObjectInLocalTime(
                                autoBatchTimeIn24Hours,
                            )
                        }
                    // If parsing gave null, Date.from receives null and throws
                    // NullPointerException, which the catch below turns into false.
                    val autoBatchTimeMinus2Hours =
                        Date.from(
                            autoBatchTime
                                ?.toInstant()
                                ?.plusSeconds(-2 * HOURS_TO_SECONDS),
                        )
                    return Util.isDateInRange(
                        easternDateTime,
                        autoBatchTimeMinus2Hours,
                        autoBatchTime,
                    )
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "isAutoBatchCloseTimeIn2Hours", e)
            }
            return false
        }

    /**
     * Test drive always reports barcode lookup as off, whatever is stored; getSettingsJson sends
     * this derived value.
     */
    val isBarcodeLookUpServiceEnabled: Boolean
        get() =
            if (generalApi.isTestDrive) {
                false
            } else {
                getBooleanSetting(
                    SettingKey.BARCODE_LOOKUP_ENABLED,
                )
            }

    /**
     * A device-local flag in SharedPreferences; written by setBatchCloseTipsAdjustAlertShown and
     * cleared again by checkAndResetBatchTipsAdjustAlertEveryday.
     */
    val isBatchCloseTipsAdjustAlertShown: Boolean
        get() = sharedPreferences.getBoolean("tipsAdjustAlertShown", false)

    /**
     * @return `true` if pos should allow to create cash transactions, `false` otherwise
     */
    val isCashPaymentEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.CASH_PAYMENT,
            )

    val isCbdMerchant: Boolean
        get() =
            getBooleanSetting(
                SettingKey.IS_CBD_USER,
            )

    /**
     * @return boolean value for [SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT]
     */
    val isCustomerCopyReceiptAlwaysPrint: Boolean
        get() =
            getBooleanSetting(
                SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT,
            )

    /**
     * @return boolean value for [SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION]
     */
    val isCustomerCopyReceiptAskEachTransaction: Boolean
        get() =
            getBooleanSetting(
                SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION,
            )

    /**
     * Lets callers check whether createDbSettings has run before using any member that reads
     * dbSettings.
     */
    val isDbSettingsInitialized: Boolean
        get() = ::dbSettings.isInitialized

    /**
     * The discounted cash amount can be shown only when cash discount itself is also on.
     */
    val isDiscountedCashDisplayEligible: Boolean
        get() = discountedCashDisplayEnabled && cashDiscountEnabled

    val isExpressCategoryEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.EXPRESS_CATEGORY_ENABLED,
            )

    //if true the default view will be express item otherwise it will be item library
    val isExpressItemDefault: Boolean
        get() =
            getBooleanSetting(
                SettingKey.EXPRESS_VIEW_ENABLED,
            )

    /**
     * Express item tax applies only when it is enabled and some tax percent is set.
     */
    val isExpressTaxApplicable: Boolean
        get() = expressItemTaxEnabled && isTaxGreaterThanZero

    val isInstantFundingEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.INSTANT_FUNDING_ENABLED,
            )

    val isInstantFundingQualified: Boolean
        get() =
            getBooleanSetting(
                SettingKey.INSTANT_FUNDING_QUALIFIED,
            )

    /**
     * The exact opposite of isExpressItemDefault, since both read EXPRESS_VIEW_ENABLED.
     */
    val isItemLibraryDefault: Boolean
        get() =
            !getBooleanSetting(
                SettingKey.EXPRESS_VIEW_ENABLED,
            )

    val isLavaEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.LAVA_ENABLED,
            )

    val isMJMerchant: Boolean
        get() =
            getBooleanSetting(
                SettingKey.IS_MJ_USER,
            )

    /**
     * The same stored flag as manualCaptureEnabled, under a batch-close name.
     */
    val isManualBatchCloseEnabled: Boolean
        get() = manualCaptureEnabled

    val isNextDayFundingEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.NEXT_DAY_FUNDING_ENABLED,
            )

    val isNextDayFundingQualified: Boolean
        get() =
            getBooleanSetting(
                SettingKey.NEXT_DAY_FUNDING_QUALIFIED,
            )

    val isPavtInvoiceEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.IS_PAVT_INVOICE_ENABLED,
            )

    /**
     * Because && binds tighter than ||, the final test is (tip before transaction on a device that
     * is not a PAX A-series terminal) or (no combined tip-and-sign option and no second screen).
     * Example: tips on, not in terminal mode, tip-before off, combine off and no second screen
     * gives true; turning combine on makes it false.
     */
    val isPaymentAndTipsTogetherAllowed: Boolean
        get() {
            val supportedTipOption =
                (
                    combineTipSignEnabled ||
                        deviceCapabilitiesProvider.isSecondScreenSupportedDevice
                )

            return tipEnabled &&
                !generalApi.isTerminalMode &&
                (tipBeforeTransaction && !deviceCapabilitiesProvider.isPaxASeriesTerminal || !supportedTipOption)
        }

    val isPreferredEdge: Boolean
        get() =
            getBooleanSetting(
                SettingKey.IS_PREFERRED_EDGE,
            )

    val isPrinterSupportEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.PRINT_STAR,
            )

    /**
     * A device-local flag in SharedPreferences, written by setPromptForPendingOfflineTransactions.
     */
    val isPromptForPendingOfflineTransactions: Boolean
        get() =
            sharedPreferences.getBoolean(
                "prompt_for_pending_offline_transactions",
                false,
            )

    /**
     * if true the receipt option will be shown before completing the checkout otherwise the default receipt option will be follow
     */
    val isReceiptOptionsScreenDefault: Boolean
        get() =
            getBooleanSetting(
                SettingKey.RECEIPT_OPTIONS_ENABLED,
            )

    /**
     * SMS is offered only when it is enabled and the merchant is flagged neither as CBD nor as MJ.
     */
    val isSMSAllowed: Boolean
        get() = isSMSEnabled && !isCbdMerchant && !isMJMerchant

    val isSMSEnabled: Boolean
        get() = getBooleanSetting(SettingKey.IS_SMS_ENABELED)

    val isSameDayFundingEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.SAME_DAY_FUNDING_ENABLED,
            )

    val isSameDayFundingQualified: Boolean
        get() =
            getBooleanSetting(
                SettingKey.SAME_DAY_FUNDING_QUALIFIED,
            )

    /**
     * An account counts as secured when its decrypted PIN is not null and not blank; a null
     * account gives null from getPin and therefore false.
     */
    fun isSecured(account: DbUserAccount?): Boolean {
        val pin = getPin(account)
        return !pin.isNullOrBlank()
    }

    /**
     * Tax counts as enabled when auto tax or express item tax is on, or when taxPercent is not
     * equal to BigDecimal.ZERO.
     */
    val isTaxEnabled: Boolean
        get() = taxAutoEnabled || expressItemTaxEnabled || taxPercent != BigDecimal.ZERO

    /**
     * is tax percent or tax rate different from zero
     *
     * @return true if tax percent or tax rate is not zero; false otherwise
     */
    val isTaxGreaterThanZero: Boolean
        get() = taxPercent != BigDecimal.ZERO || taxRate != BigDecimal.ZERO

    /**
     * A tip after the transaction needs tips on, paper tips off and tip-before off, plus at least
     * one way to collect it: combined tip-and-sign, terminal mode, a PAX A-series terminal or a
     * second screen.
     */
    val isTipAfterTxnAllowed: Boolean
        get() =
            (
                tipEnabled &&
                    !signAndTipOnPaperEnabled &&
                    !tipBeforeTransaction &&
                    (
                        combineTipSignEnabled ||
                            generalApi.isTerminalMode ||
                            deviceCapabilitiesProvider.isPaxASeriesTerminal ||
                            deviceCapabilitiesProvider.isSecondScreenSupportedDevice
                    )
            )

    /**
     * If all tip presets are equally set to percentage value then the tip type should display
     * as percent
     *
     * @return isTipTypePercent
     */
    val isTipTypePercent: Boolean
        get() {
            // Enum constants are singletons, so the identity comparisons with === behave like ==;
            // a single non-percent preset makes the result false.
            return tipPreset1Type === TipPresetType.TYPE_PERCENT &&
                tipPreset2Type === TipPresetType.TYPE_PERCENT &&
                tipPreset3Type === TipPresetType.TYPE_PERCENT
        }

    val showInvoiceEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.SHOW_CUSTOM_INVOICE_ENABLED,
            )

    val signAndTipOnPaperEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED,
            )

    val signatureRequiredEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.SIGNATURE_REQUIRED,
            )

    val storeForwardEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.STORE_FORWARD_ENABLED,
            )

    val taxAutoEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TAX_AUTO,
            )

    val taxPerTransactionEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TAX_PER_TRANSACTION,
            )

    val taxPercent: BigDecimal
        get() =
            getBigDecimalSetting(
                SettingKey.TAX_PERCENT,
            )

    /**
     * The rate is the percent divided by 100, for example 8.25 gives 0.0825; setTaxRate applies
     * the reverse.
     */
    val taxRate: BigDecimal
        get() = taxPercent.divide(ONE_HUNDRED)

    val ticketsEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TICKETS_ENABLED,
            )

    val timeClockEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TIME_CLOCK_ENABLED,
            )

    /**
     * An id outside 1 to 3 keeps the zero money default and returns 0. A money preset converts
     * directly: 5 gives 500 cents. A percent preset applies to CartApi.getTotal() at the moment of
     * the call: 18 percent of 42.50 is 7.65, or 765 cents.
     */
    fun getTipAmountInCents(tipPresetId: Int): Long {
        var tipAmount = BigDecimal.ZERO
        var tipType = TipPresetType.TYPE_MONEY
        when (tipPresetId) {
            1 -> {
                tipAmount = tipPreset1
                tipType = tipPreset1Type
            }
            2 -> {
                tipAmount = tipPreset2
                tipType = tipPreset2Type
            }
            3 -> {
                tipAmount = tipPreset3
                tipType = tipPreset3Type
            }
        }
        val amountInDollars: Double
        when (tipType) {
            TipPresetType.TYPE_PERCENT -> {
                val percentToApply = tipAmount.divide(ONE_HUNDRED)
                val total = CartApi.getTotal()
                // The amount is rounded HALF_UP to cents before conversion: 18 percent of 42.53 is
                // 7.6554, which becomes 7.66.
                val percentToApplyAmount =
                    Money(percentToApply.multiply(total.toBigDecimal()).setScale(2, RoundingMode.HALF_UP))
                amountInDollars = percentToApplyAmount.toDouble()
            }

            TipPresetType.TYPE_MONEY -> amountInDollars = tipAmount.toDouble()
        }
        // The double is rounded to the nearest cent, so a value that falls just below a whole
        // cent is not cut down by one cent.
        val amountInCents = Math.round(amountInDollars * 100)
        return amountInCents
    }

    /**
     * Builds the label for a preset button. Unknown ids fall back to a zero money preset.
     */
    fun getTipAmountText(tipPresetId: Int): String {
        var tipAmount = BigDecimal.ZERO
        var tipType = TipPresetType.TYPE_MONEY
        when (tipPresetId) {
            1 -> {
                tipAmount = tipPreset1
                tipType = tipPreset1Type
            }
            2 -> {
                tipAmount = tipPreset2
                tipType = tipPreset2Type
            }
            3 -> {
                tipAmount = tipPreset3
                tipType = tipPreset3Type
            }
        }
        // An id outside 1 to 3 yields the zero money label.
        return when (tipType) {
            TipPresetType.TYPE_MONEY -> {
                // When Money's text contains ".00", its last three characters are cut, so a
                // whole-dollar preset shows without cents while 2.50 keeps them.
                var tipAmt = Money(tipAmount).toString()
                val zeroCents = ".00"
                if (tipAmt.contains(zeroCents)) tipAmt = tipAmt.substring(0, tipAmt.length - zeroCents.length)
                tipAmt
            }

            // The BigDecimal's own text is used with a percent sign, so 15 shows as "15%", but a
            // value stored with scale, such as 15.00, shows as "15.00%".
            TipPresetType.TYPE_PERCENT -> String.format(
                Locale.US,
                "%s%%",
                tipAmount.toString(),
            )
        }
    }

    /**
     * Unlike the two methods above, an unknown id gives null rather than a money default.
     */
    fun getTipPresetType(tipPresetId: Int): TipPresetType? {
        when (tipPresetId) {
            1 -> return tipPreset1Type
            2 -> return tipPreset2Type
            3 -> return tipPreset3Type
        }
        return null
    }

    /** How many card sales were swiped or dipped, for the rating prompt. */
    val transactionCount: Int get() = dbSettings.getSwipedOrChipTransactionCount()

    val tipBeforeTransaction: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TIP_BEFORE_TRANSACTION,
            )

    val tipEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TIP_ENABLED,
            )

    val tipPreset1: BigDecimal
        get() =
            getBigDecimalSetting(
                SettingKey.TIP_PRESET_1,
            )

    val tipPreset1Enabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TIP_PRESET_1_ENABLED,
            )

    /**
     * The three type getters go through getETipPresetTypeSetting, which throws for a wrong key,
     * but the keys passed here are always valid.
     */
    val tipPreset1Type: TipPresetType
        get() =
            getETipPresetTypeSetting(
                SettingKey.TIP_PRESET_1_TYPE,
            )

    val tipPreset2: BigDecimal
        get() =
            getBigDecimalSetting(
                SettingKey.TIP_PRESET_2,
            )

    val tipPreset2Enabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TIP_PRESET_2_ENABLED,
            )

    val tipPreset2Type: TipPresetType
        get() =
            getETipPresetTypeSetting(
                SettingKey.TIP_PRESET_2_TYPE,
            )

    val tipPreset3: BigDecimal
        get() =
            getBigDecimalSetting(
                SettingKey.TIP_PRESET_3,
            )

    val tipPreset3Enabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TIP_PRESET_3_ENABLED,
            )

    val tipPreset3Type: TipPresetType
        get() =
            getETipPresetTypeSetting(
                SettingKey.TIP_PRESET_3_TYPE,
            )

    val twoFAEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TWO_FACTOR_ENABLED,
            )

    val twoFAForcedEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.TWO_FACTOR_FORCED_ENABLED,
            )

    /**
     * Written by setTwoFAMobile without queuing a key, so TWO_FACTOR_MOBILE reaches
     * getSettingsJson only if something else queues it.
     */
    val twoFAMobile: String
        get() = dbSettings.getTwoFAMobile()

    val voidRefundEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.VOID_REFUND_ENABLED,
            )

    val voidRefundLimit: BigDecimal
        get() =
            getBigDecimalSetting(
                SettingKey.VOID_REFUND_LIMIT,
            )

    val wasLoyaltyEnabled: Boolean
        get() =
            getBooleanSetting(
                SettingKey.LOYALTY_PREVIOUSLY_ENABLED,
            )

    /**
     * Accepts only a strict, zero-padded 24-hour HH:mm:ss string, checked by parsing and then
     * formatting back. "22:00:00" passes. "7:05:00" parses, but formats back as "07:05:00" and so
     * fails. The lenient parser reads "25:00:00" as 01:00:00, which also fails the round trip.
     * Null, blank and "0" fail before parsing.
     */
    @VisibleForTesting
    fun isValid24HourTimeFormat(time: String?): Boolean {
        if (time.isNullOrBlank() || time == "0") return false
        return try {
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)
            sdf.timeZone = Util.getDefaultEasternTimeZone()
            val date = sdf.parse(time)
            date?.let { time == sdf.format(it) } ?: false
        } catch (exception: Exception) {
            NABLog.e(TAG, "isValid24HourTimeFormat error ", exception, report = true)
            false
        }
    }

    /**
     * Applies only the fields that are present; any exception is logged and skips the fields after
     * it. The enabled and forced flags go through setBooleanSetting and are queued. The mobile
     * number goes through setTwoFAMobile, which writes the row without queuing a key.
     */
    @VisibleForTesting
    fun load2FASettings(
        settings: TwoFactorSettings?,
        loginApi: LoginApi,
    ) {
        if (settings == null) return
        try {
            settings.enabled?.let { setTwoFAEnabled(it) }
            settings.mobileNumber?.let { setTwoFAMobile(it, loginApi) }
            settings.forceTwoFactor?.let { setTwoFAForcedEnabled(it) }
        } catch (e: Exception) {
            NABLog.e(TAG, "load2FASettings", e)
        }
    }


    /**
     * Stores the given edge settings in the local database.
     *
     * @return true when the edge settings were stored, false when they are null or storing failed.
     */
    @VisibleForTesting
    fun loadEdgeSettings(settings: EdgeSettings?): Boolean {
        // Writes present fields straight through DbSettings setters, with no DAO update, change
        // queue or listener call. The values reach the database only when a later call writes the
        // whole dbSettings row. Returns false only for null input or an exception.
        settings ?: return false

        return try {
            settings.isEdge?.also { dbSettings.setIsEdge(it) }
            settings.isPreferredEdge?.also { dbSettings.setIsPreferredEdge(it) }
            settings.canSwitchToPreferredEdge?.also { dbSettings.setCanSwitchToPreferredEdge(it) }
            settings.canSwitchPricingBack?.also { dbSettings.setCanSwitchPricingBack(it) }
            settings.hasPendingPricingChange?.also { dbSettings.setHasPendingPricingChange(it) }
            true
        } catch (e: Exception) {
            NABLog.e(TAG, "edgeSettings", e)
            false
        }
    }

    /**
     * A non-blank createdDate is stored as the last rating date, a blank one clears it, and a
     * missing feedback or date leaves the stored value alone. The value is written through
     * updateDBSettings without queuing a key.
     */
    @VisibleForTesting
    fun loadFeedbackSettings(feedback: Feedback?, loginApi: LoginApi) {
        try {
            feedback?.createdDate?.also {
                if (it.isNotBlank()) {
                    setRatingLastShown(it, loginApi)
                    NABLog.wtf("feedback date", it)
                } else {
                    setRatingLastShown(null, loginApi)
                }
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "loadFeedbackSettings", e)
        }
    }

    /**
     * Applies each present field through the normal setters, so the flags are queued like user
     * edits unless a sync is running.
     */
    @VisibleForTesting
    fun loadFundingSettings(settings: FundingSettings?, loginApi: LoginApi) {
        try {
            settings?.nextDayFundingQualified?.also {
                setNextDayFundingQualified(it)
            }
            settings?.sameDayFundingQualified?.also {
                setSameDayFundingQualified(it)
            }
            settings?.instantFundingQualified?.also {
                setInstantFundingQualified(it)
            }
            // Next-day is applied before same-day, so a same-day value of true then forces
            // next-day back to false, whatever the server sent for next-day.
            settings?.nextDayFundingEnabled?.also {
                setNextDayFundingEnabled(it)
            }
            settings?.sameDayFundingEnabled?.also {
                setSameDayFundingEnabled(it)
            }
            settings?.instantFundingEnabled?.also {
                setInstantFundingEnabled(it)
            }
            settings?.fundingCardName?.also {
                setFundingCardName(it, loginApi)
            }
            settings?.fundingCardNumberLast4?.also {
                setFundingCardNo(it, loginApi)
            }
            settings?.fundingCardExpiryDate?.also {
                setFundingCardExpiryDate(it, loginApi)
            }

        } catch (e: Exception) {
            NABLog.e(TAG, "loadFundingSettings", e)
        }
    }

    /**
     * Uses the class's own loginApi rather than a caller-supplied one. A null loyalty object is
     * only logged.
     */
    @VisibleForTesting
    fun loadLoyaltySettings(loyalty: Loyalty?) {
        if (loyalty == null) {
            NABLog.breadcrumb("Expected Loyalty Program User Settings to non-null")
            return
        }
        NABLog.d(TAG, "Loyalty settings: $loyalty")
        // Loyalty counts as previously enabled whenever the server sends a program name, even if
        // loyalty is now disabled.
        setBooleanSetting(SettingKey.LOYALTY_PREVIOUSLY_ENABLED, loyalty.programName != null)
        setBooleanSetting(SettingKey.LOYALTY_ENABLED, loyalty.enabled)

        // When loyalty is enabled, all three strings must be present; a missing one throws
        // NullPointerException. Nothing here catches it, so loadSettings returns Error with the
        // earlier sections already applied and load2FASettings skipped.
        if (loyalty.enabled) {
            setStringSetting(
                SettingKey.LOYALTY_MINIMUM_TO_SPEND,
                loyalty.minimumToSpend
                    ?: throw NullPointerException("Expected minimum to spend to be non-null"),
                loginApi
            )
            setStringSetting(
                SettingKey.LOYALTY_PROGRAM_NAME,
                loyalty.programName
                    ?: throw NullPointerException("Expected loyalty program name to be non-null"),
                loginApi
            )
            setStringSetting(
                SettingKey.LOYALTY_POINTS_NAME,
                loyalty.pointsName
                    ?: throw NullPointerException("Expected loyalty points name to be non-null"),
                loginApi
            )
        }
    }


    private val TAG = SettingsApi::class.java.simpleName

    private val CASH_DISCOUNT_PERCENT_SCALE_FACTOR = BigDecimal(1000)

    /**
     * Applies every present field of the merchant section through the normal setters, in the order
     * written, and the receipt fields through receiptInfoApi. The single outer catch means one
     * failing step skips every step after it. Logo downloads are the exception, since each has its
     * own catch. Being a suspend function is needed only for the logo fetches in getLogo.
     */
    @VisibleForTesting
    suspend fun loadMerchantSettings(settings: MerchantSettings?, api: LoginApi) {
        NABLog.d(TAG, "loadMerchantSettings $settings")

        if (settings == null)
            return

        try {
            settings.allowCashPayment?.let {
                setBooleanSetting(SettingKey.CASH_PAYMENT, it)
            }

            settings.isCbdUser?.let {
                setBooleanSetting(SettingKey.IS_CBD_USER, it)
            }

            settings.isCannabisUser?.let {
                setBooleanSetting(SettingKey.IS_MJ_USER, it)
            }

            settings.isSmsEnabled?.let {
                setBooleanSetting(SettingKey.IS_SMS_ENABELED, it)
            }

            settings.isPavtInvoiceEnabled?.let {
                setBooleanSetting(SettingKey.IS_PAVT_INVOICE_ENABLED, it)
            }

            settings.customInvoiceNumberingEnabled?.let {
                setCustomInvoiceNumberingEnabled(it)
            }

            settings.customInvoiceNumberingRequiredEnabled?.let {
                setCustomInvoiceNumberingRequiredEnabled(it)
            }

            settings.customInvoiceRestartBatches?.let {
                setCustomInvoiceRestartBatches(it)
            }

            settings.customInvoiceApplyToPortfolio?.let {
                setCustomInvoiceApplyToPortfolio(it)
            }

            // Server numbers are narrowed with toInt before being stored as Int settings.
            settings.customInvoiceStartingNumber?.let {
                setCustomInvoiceStartingNumber(it.toInt())
            }

            settings.ebtEnabled?.let {
                setEbtSnapEnabled(it)
            }

            settings.manualCaptureEnabled?.let {
                setManualCaptureEnabled(it)
            }

            settings.manualCloseCaptureTime?.let {
                setManualCloseCaptureTime(it, api)
            }

            // setAutoClosePrintTime changes only the in-memory row; the value reaches the database
            // with the next write of the row.
            settings.autoClosePrintTime?.let {
                setAutoClosePrintTime(it)
            }

            settings.autoPaxPrintClosingReportEnabled?.let {
                setAutoPaxPrintClosingReportEnabled(it)
            }

            // Stored without queuing a key; "null" and null are both stored as "".
            settings.autoBatchCloseTime?.let {
                setAutoBatchCloseTime(it, api)
            }

            settings.secondScreenCompanyLogoEnabled?.let {
                setSecondScreenCompanyLogoEnabled(it)
            }

            settings.secondScreenCustomLogoEnabled?.let {
                setSecondScreenCustomLogoEnabled(it)
            }

            settings.allowPinDebit?.let {
                setAllowPinDebit(it)
            }

            settings.forcePinDebit?.let {
                setForcePinDebitEnabled(it)

                // Forcing PIN debit implies that PIN debit is allowed
                if (forcePinDebitEnabled && !allowPinDebit) {
                    setAllowPinDebit(true)
                }
            }

            settings.citiPayEnabled?.let {
                setCitiPayEnabled(it)
            }

            settings.storeAndForwardEnabled?.let {
                setStoreForwardEnabled(it)
            }

            settings.offlineMaxAmountPerTransaction?.let {
                setOfflineMaxAmountPerTransaction(it.toInt())
            }

            settings.offlineMaxNumberOfTransactionsAllowed?.let {
                setOfflineMaxNumberOfTransactions(it.toInt())
            }

            settings.ticketsEnabled?.let {
                setTicketsEnabled(it)
            }

            settings.timeClockEnabled?.let {
                setTimeClockEnabled(it)
            }

            settings.ignoreAvsAlertEnabled?.let {
                setIgnoreAVSAlertEnabled(it)
            }

            settings.signAndTipOnPaperEnabled?.let {
                setSignAndTipOnPaperEnabled(it)
            }

            settings.receiptAutoPrintEnabled?.let {
                // The expression reduces to it && !isReceiptOptionsScreenDefault: server true with
                // the receipt options screen set as default stores false.
                // isReceiptOptionsScreenDefault reads the value that loadUserSettings may have
                // just written earlier in loadSettings.
                setReceiptAutoPrintEnabled((!isReceiptOptionsScreenDefault || !it) && it)
            }

            // Stored negated; getSettingsJson negates the flag again when sending it.
            settings.showInvoiceEnabled?.let {
                setShowInvoiceEnabled(!it)
            }

            // Applied on every load, not only when present, unlike most fields above; the same
            // holds for loyaltySmsEnabled, isLavaEnabled, qsrEnabled, kdsEnabled,
            // printTicketTabWithPrice and allowOverrideSoldBy below.
            setPushNotificationsEnabled(settings.pushNotificationsEnabled)

            settings.cashDiscountEnabled?.let {
                setCashDiscountEnabled(it)
            }

            settings.cashDiscountPerTransactionEnabled?.let {
                setCashDiscountTransactionEnabled(it)
            }

            settings.cashDiscountFloorAmountEnabled?.let {
                setCashDiscountFloorEnabled(it)
            }

            settings.cashDiscountFixedAmount?.let {
                setCashDiscountFixedAmount(it)
            }

            settings.cashDiscountFloorAmount?.let {
                setCashDiscountFloorAmount(it)
            }

            settings.cashDiscountAmountPercent?.let {
                var value = it

                if (value.toDouble() < 1.0 && value == BigDecimal.ZERO) {
                    value = value.multiply(CASH_DISCOUNT_PERCENT_SCALE_FACTOR)
                }

                setCashDiscountAmountByPercent(value)
            }

            settings.cashDiscountAgreementAccepted?.let {
                setCashDiscountAgreementAccepted(it)
            }

            settings.discountedCashDisplayEnabled?.let {
                setDiscountedCashDisplayEnabled(it)
            }

            settings.taxPerTransactionEnabled?.let {
                setTaxPerTransactionEnabled(it)
            }

            settings.cashierTaxPerTransactionEnabled?.let {
                setCashierTaxPerTransactionEnabled(it)
            }

            settings.managerCanCreateInvoiceAndEditInventory?.let {
                setManagerCanCreateInvoiceAndEditInventory(it)
            }

            settings.managerCanAccessReports?.let {
                setManagerCanAccessReports(it)
            }

            //Receipt
            settings.streetAddress?.let {
                receiptInfoApi.setReceiptAddress1(it.address1)
                receiptInfoApi.setReceiptCity(it.city)
                receiptInfoApi.setReceiptState(it.state)
                receiptInfoApi.setReceiptZip(it.zipCode)
            }

            settings.receiptMessage?.let {
                receiptInfoApi.setReceiptCustomMessage(it)
            }

            settings.receiptEmail?.let {
                receiptInfoApi.setReceiptEmail(it)
            }

            settings.receiptPhoneNumber?.let {
                receiptInfoApi.setReceiptPhone(it)
            }

            settings.receiptFaxNumber?.let {
                receiptInfoApi.setReceiptFax(it)
            }

            settings.receiptMapEnabled?.let {
                setReceiptMapEnabled(it)
            }

            settings.receiptMerchantName?.let {
                receiptInfoApi.setReceiptMerchantName(it)
            }

            settings.receiptDisclaimer?.let {
                receiptInfoApi.setDisclaimer(it)
            }

            settings.receiptWebsite?.let {
                receiptInfoApi.setReceiptWebsite(it)
            }

            settings.customerRatingEnabled?.let {
                receiptInfoApi.setCustomerRatingEnabled(it)
            }

            settings.displaySocialMedia?.let {
                receiptInfoApi.setDisplaySocialMedia(it)
            }

            settings.facebookLink?.let {
                receiptInfoApi.setFBUserName(it)
            }

            settings.instagramLink?.let {
                receiptInfoApi.setInstaUserName(it)
            }

            settings.twitterLink?.let {
                receiptInfoApi.setTwitterUserName(it)
            }

            settings.yelpLink?.let {
                receiptInfoApi.setYelpUserName(it)
            }

            settings.displaySoldBy?.let {
                receiptInfoApi.setDisplaySoldBy(it)
            }

            settings.displayCompanyLogo?.let {
                receiptInfoApi.setDisplayCompanyLogo(it)
            }

            settings.receiptCopyEnabled?.let {
                setReceiptCopyEnabled(it)
            }

            settings.bccEmailAddresses?.let {
                setEmailsToBcc(it)
            }

            //Logo
            if (settings.merchantReceiptLogoId == null) {
                // With no receipt logo id, the local logo path is cleared.
                receiptInfoApi.setReceiptMerchantLogo(null, null)
            } else {
                // A logo that cannot be fetched is logged and left as it was, so the settings
                // after it still load.
                try {
                    // When the fetch fails, the error is logged and the previous logo path is
                    // kept, so the settings after it still load.
                    val companyLogo = getLogo(LogoType.Normal)

                    receiptInfoApi.setReceiptMerchantLogo(companyLogo.absolutePath, null)
                } catch (e: Exception) {
                    NABLog.e(TAG, "loadMerchantSettings logo", e)
                }
            }

            // The merchant logo takes precedence over the custom one. When neither flag is set,
            // the second-screen logo is left as it was.
            if (settings.useMerchantLogoOnCustomerFacingDisplay) {
                NABLog.d(TAG, "Using merchant logo on customer facing display")
                receiptInfoApi.setSecondScreenCustomLogo(receiptInfoApi.receiptMerchantLogo)
            } else if (settings.useCustomMerchantLogoOnCustomerFacingDisplay) {
                NABLog.d(TAG, "Using custom merchant logo on customer facing display")

                try {
                    val companyLogo = getLogo(LogoType.Custom)

                    receiptInfoApi.setSecondScreenCustomLogo(companyLogo.absolutePath)
                } catch (e: Exception) {
                    NABLog.e(TAG, "loadMerchantSettings custom logo", e)
                }
            }

            settings.giftCardEnabled?.let {
                setBooleanSetting(SettingKey.GIFT_CARD_ENABLED, it)
            }

            // The gift card type is written inline rather than through a typed setter, and is
            // persisted, queued and announced only when setGiftCardType reports a change.
            settings.giftCardType?.let {
                if (dbSettings.setGiftCardType(it.toGiftCardType()))
                    try {
                        val dbHelper = generalApi.dbHelper
                        dbHelper.settingsDao?.update(dbSettings)

                        addChangedSetting(SettingKey.GIFT_CARD_TYPE)

                        settingChangeListener?.onSettingChange(SettingKey.GIFT_CARD_TYPE)
                    } catch (e: SQLException) {
                        NABLog.e(TAG, "setETipPreset ${SettingKey.GIFT_CARD_TYPE}", e)
                    }
            }

            settings.giftCardPinClear?.let {
                setBooleanSetting(SettingKey.GIFT_CARD_PIN_CLEAR, it)
            }

            settings.giftCardPresetAmounts?.let {
                setStringSetting(SettingKey.GIFT_CARD_PRESET_AMOUNTS, it, api)
            }

            setBooleanSetting(SettingKey.LOYALTY_SMS_ENABLED, settings.loyaltySmsEnabled)

            setBooleanSetting(SettingKey.LAVA_ENABLED, settings.isLavaEnabled)

            settings.tipBeforeTransaction?.let {
                setBooleanSetting(SettingKey.TIP_BEFORE_TRANSACTION, it)
            }

            setQsrEnabled(settings.qsrEnabled)
            // Fall back to the terminal theme when QSR is no longer enabled
            if (!qsrEnabled && appBusinessTheme == AppBusinessTheme.QSR)
                // appBusinessTheme already reads TERMINAL on devices without theme switching, so
                // this reset matters only where switching is supported.
                setAppBusinessTheme(AppBusinessTheme.TERMINAL)

            setKdsEnabled(settings.kdsEnabled)
            // Assigned directly; never written to DbSettings or sent to the server.
            kitchenPrinterEnabled = settings.kitchenPrinterEnabled
            setPrintTicketTabWithPriceEnabled(settings.printTicketTabWithPrice)
            setAllowOverrideSoldBy(settings.allowOverrideSoldBy)

            settings.cashierVoidEnabled?.let {
                setCashierVoidEnabled(it)
            }

            settings.cashierRefundEnabled?.let {
                setCashierRefundEnabled(it)
            }

            settings.cashierVoidLimit?.let {
                setCashierVoidLimit(it)
            }

            settings.cashierRefundLimit?.let {
                setCashierRefundLimit(it)
            }

            settings.decimalCountEnabled?.let {
                setBooleanSetting(SettingKey.DECIMAL_COUNT_ENABLED, it)
            }
        } catch (e: Exception) {
            // Reached from any step above; every step after the failing one is skipped, and the
            // exception is not passed to loadSettings.
            NABLog.e(TAG, "loadMerchantSettings", e)
        }
    }


    /**
     * Fetches the server settings for the current merchant and applies them section by section,
     * returning OK or Error. A missing merchant makes checkNotNull throw IllegalStateException
     * before the try, so that case propagates instead of becoming Error.
     */
    suspend fun loadSettings(api: LoginApi): SettingsResponse {
        NABLog.d(TAG, "loadSettings")
        val repo: SettingsRepository = currentServerScope.settingsRepo()
        val currentMerchant = api.currentMerchant
        checkNotNull(currentMerchant) { "Must be logged in" }
        return try {
            val response: Settings = repo.paymentProcessingSettings(currentMerchant.nabPk)

            // Edge settings are applied first and user settings before merchant settings, because
            // loadMerchantSettings reads isReceiptOptionsScreenDefault when deciding on receipt
            // auto print.
            loadEdgeSettings(response.edgeSettings)
            loadUserSettings(response.userSettings)
            loadMerchantSettings(response.merchantSettings, api)
            loadFundingSettings(response.fundingSettings, api)
            loadFeedbackSettings(response.feedback, api)
            loadLoyaltySettings(response.loyalty)
            load2FASettings(response.twoFactorSettings, api)

            SettingsResponse.OK
        } catch (e: Exception) {
            // Every failure counts toward the login error counter. It is reported only from the
            // second one on, and never for IOException or cancellation, but all failures return
            // Error, cancellation included.
            api.incrementErrorCounterDuringLogin()
            if(api.errorCounterDuringLogin >= 2 && e !is IOException && e !is CancellationException) {
                NABLog.e(TAG, "Exceeded login error count during Load Settings ${api.errorCounterDuringLogin}", e, true)
            }
            SettingsResponse.Error(e)
        }
    }

    /**
     * Applies each present user field through the normal setters. A single outer catch logs any
     * exception and skips the fields after it.
     */
    @VisibleForTesting
    fun loadUserSettings(settings: UserSettings?) {
        NABLog.d(TAG, "loadUserSettings $settings")
        if (settings != null) {
            try {
                settings.receiptMessage?.let(receiptInfoApi::setReceiptCustomMessage)
                settings.expressCategoryEnabled?.let(::setExpressCategoryEnabled)
                settings.pinEnabled?.let(::setPinEnabled)
                // The timeout is also turned into generalApi.pinSelection; 1800000 milliseconds,
                // for example, gives selection 4. toInt drops any fractional part first.
                settings.pinTimeout?.let {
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

                // Only the first three entries are used; with fewer than three, the remaining
                // presets keep their stored values. A preset counts as enabled only when default
                // is exactly true; a missing value becomes 0 and a missing type becomes
                // TYPE_MONEY.
                settings.tipDefaults?.let { tipDefaults ->
                    tipDefaults.take(3).forEachIndexed { i, tipPreset ->
                        val isEnabled = tipPreset.default == true
                        val value = tipPreset.value ?: BigDecimal.ZERO
                        val type = tipPreset.type ?: TipPresetType.TYPE_MONEY.ordinal
                        when (i) {
                            0 -> {
                                setTipPreset1Enabled(isEnabled)
                                setTipPreset1(value)
                                // A type index outside TipPresetType.values() throws
                                // ArrayIndexOutOfBoundsException. The outer catch logs it,
                                // skipping the remaining presets and the theme.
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

                // A device without theme switching always stores TERMINAL, whatever theme id the
                // server sends.
                settings.themeId?.let {
                    val isThemeSwitchingSupported = get<FeaturesApi>().isThemeSwitchingSupported
                    setAppBusinessTheme(
                            if(isThemeSwitchingSupported) it.toInt().toAppBusinessTheme()
                            else AppBusinessTheme.TERMINAL
                    )
                }
            } catch (e: Exception) {
                NABLog.e(TAG, "loadSettings", e)
            }
        }
    }

    /**
     * A null location gives null, and so does a missing merchant or an invalid location. A failed
     * request, an unparseable reply or an empty reply gives an empty map. Otherwise the map holds
     * state, city and county as percents.
     */
    @VisibleForTesting
    fun requestGeoTax(location: Location?): HashMap<String, BigDecimal>? {
        NABLog.d(TAG, "requestGeoTax")
        if(location == null) {return null}
        val merchant = loginApi.currentMerchant
        if (merchant != null && Util.isValidLocation(location)) {
            val latitude = location.latitude
            val longitude = location.longitude
            var response: String?
            try {
                // The {mea_pk}, {lat} and {long} placeholders in the geo tax URL template are
                // replaced with the merchant key and the coordinates.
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
                    val state = BigDecimal(geoTaxJson.optString("state", "0"))
                    val city = BigDecimal(geoTaxJson.optString("city", "0"))
                    var county = BigDecimal(geoTaxJson.optString("county", "0"))

                    val geoTaxResult = HashMap<String, BigDecimal>()
                    // The server sends rates, which are stored as percents: "0.0625" becomes
                    // 6.2500. A key absent from the reply is read as "0" and becomes 0.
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
     * Stores an encrypted null PIN for the account; the result is setPin's, so false for a null
     * account or a failed write.
     */
    fun resetSecurity(account: DbUserAccount?): Boolean {
        return setPin(null, account)
    }

    /**
     * While offline it returns Error(IOException) and leaves the change queue for a later call.
     * Online, getSettingsJson drains the queue before the test-drive and empty checks, so in test
     * drive the queued changes are dropped and OK is returned. A failed request does not put the
     * drained keys back.
     */
    fun saveToCloud(loginApi: LoginApi): SettingsResponse {
        NABLog.d(TAG, "saveToCloud()")
        return if (connectivityVerifier.isConnectedToInternet) {
            NABLog.d(TAG, "Connected for settings save, setting lastSavedWasOffline to false")
            wasLastSaveOffline = false

            // do save
            val input = getSettingsJson()

            try {
                // The only exception handled around this check is NabException, which becomes an
                // Error.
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
                // Any non-blank reply without "error_type" counts as success and clears the mapped
                // user actions. An error reply maps EntityNotFound and InvalidSetting to their own
                // results and anything else to Error. Only JSONException is caught; other
                // exceptions from send reach the caller.
                if (response.isBlank()) {
                    SettingsResponse.Error(Exception("No Response Received"))
                } else if (!response.contains("error_type")) {
                    generalApi.clearMappedUserActions()
                    SettingsResponse.OK
                } else {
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

    /**
     * Stored as the theme's server id through setIntSetting, which converts the id back into a
     * theme for DbSettings.
     */
    fun setAppBusinessTheme(value: AppBusinessTheme) {
        setIntSetting(SettingKey.APP_BUSINESS_THEME, value.serverThemeId)
    }

    /**
     * Changes only the in-memory row, with no DAO update, queue or listener; the value is
     * persisted by the next write of the whole row.
     */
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

    /**
     * apply() writes the preference asynchronously; the in-memory preference value changes at
     * once.
     */
    fun setBatchCloseTipsAdjustAlertShown(shown: Boolean) {
        NABLog.d(TAG, "setBatchCloseTipsAdjustAlertShown $shown")
        sharedPreferences.edit().putBoolean("tipsAdjustAlertShown", shown).apply()
    }


    /**
     * Routes value to the matching DbSettings setter. An unlisted key returns false; a setter that
     * reports no change returns true without persisting, queuing or notifying. Otherwise the row
     * is updated, the key is queued and the listener is told. An SQLException is only logged, and
     * true is still returned with the in-memory value already changed.
     */
    @VisibleForTesting
    fun setBooleanSetting(key: SettingKey, value: Boolean): Boolean {
        // update DB settings object
        val wasUpdated: Boolean = when (key) {
            SettingKey.MANUAL_CAPTURE_ENABLED -> dbSettings.setManualCaptureEnabled(value)
            SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED -> dbSettings.setAutoPaxPrintClosingReportEnabled(
                value
            )
            SettingKey.VOID_REFUND_ENABLED -> dbSettings.setVoidRefundEnabled(value)
            SettingKey.CASHIER_VOID_ENABLED -> dbSettings.setCashierVoidEnabled(value)
            SettingKey.CASHIER_REFUND_ENABLED -> dbSettings.setCashierRefundEnabled(value)
            SettingKey.STORE_FORWARD_ENABLED -> dbSettings.setStoreForwardEnabled(value)
            SettingKey.ALLOW_PIN_DEBIT -> dbSettings.setAllowPinDebit(value)
            SettingKey.FORCE_PIN_DEBIT_ENABLED -> dbSettings.setForcePinDebitEnabled(value)
            SettingKey.PRINT_STAR -> dbSettings.setStarPrintingEnabled(value)
            SettingKey.RECEIPT_COPY -> dbSettings.setBccMerchantOnReceipts(value)
            SettingKey.RECEIPT_MAP -> dbSettings.setMapShowsOnReceipt(value)
            SettingKey.SIGNATURE_REQUIRED -> dbSettings.setRequireSignature(value)
            SettingKey.TAX_AUTO -> dbSettings.setAutoRefreshTax(value)
            SettingKey.TAX_PER_TRANSACTION -> dbSettings.setTaxPerTransaction(value)
            SettingKey.CASHIER_TAX_PER_TRANSACTION -> dbSettings.setCashierTaxPerTransaction(
                value
            )
            SettingKey.EXPRESS_ITEM_TAX -> dbSettings.setExpressItemTaxable(value)
            SettingKey.TIP_ENABLED -> dbSettings.setTipEnabled(value)
            SettingKey.TIP_BEFORE_TRANSACTION -> dbSettings.setTipBeforeTransaction(value)
            SettingKey.RECEIPT_OPTIONS_ENABLED -> dbSettings.setReceiptOptionsScreenDefault(
                value
            )
            SettingKey.COMBINE_TIP_SIGN_ENABLED -> dbSettings.setCombineTipSignEnabled(value)
            SettingKey.TIP_PRESET_1_ENABLED -> dbSettings.setTipPreset1Enabled(value)
            SettingKey.TIP_PRESET_2_ENABLED -> dbSettings.setTipPreset2Enabled(value)
            SettingKey.TIP_PRESET_3_ENABLED -> dbSettings.setTipPreset3Enabled(value)
            SettingKey.CASH_DRAWER_ENABLED -> dbSettings.setCashDrawerEnabled(value)
            SettingKey.CASH_DRAWER_PIN_ENABLED -> dbSettings.setCashDrawerPinEnabled(value)
            SettingKey.FRICTIONLESS_ENABLED -> dbSettings.setFrictionlessEnabled(value)
            SettingKey.PIN_ENABLED -> dbSettings.setPINEnabled(value)
            SettingKey.HAS_RATING_SHOWN -> dbSettings.setHasRatingShown(value)
            SettingKey.ESN_ENABLED -> dbSettings.setESNEnabled(value)
            SettingKey.CASH_DISC_ENABLED -> dbSettings.setCashDiscountEnabled(value)
            SettingKey.CASH_DISC_TRANS_ENABLED -> dbSettings.setCashDiscountTransactionEnabled(
                value
            )
            SettingKey.CASH_DISC_FLOOR_ENABLED -> dbSettings.setCashDiscountFloorEnabled(value)
            SettingKey.CASH_DISC_AGREEMENT_ACCEPTED -> dbSettings.setCashDiscountAgreementAccepted(
                value
            )
            SettingKey.BARCODE_LOOKUP_ENABLED -> dbSettings.setBarcodeLookupEnabled(value)
            SettingKey.EXPRESS_VIEW_ENABLED -> dbSettings.setExpressItemDefault(value)
            SettingKey.EXPRESS_CATEGORY_ENABLED -> dbSettings.setExpressCategoryEnabled(value)
            SettingKey.TWO_FACTOR_ENABLED -> dbSettings.setTwoFAEnabled(value)
            SettingKey.TWO_FACTOR_FORCED_ENABLED -> dbSettings.setTwoFAForcedEnabled(value)
            SettingKey.RECEIPT_AUTO_PRINT_ENABLED -> dbSettings.setReceiptAutoPrintEnabled(
                value
            )
            SettingKey.IGNORE_AVS_ALERT_ENABLED -> dbSettings.setIgnoreAVSAlertEnabled(value)
            SettingKey.TICKETS_ENABLED -> dbSettings.setTicketsEnabled(value)
            SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED -> dbSettings.setSignAndTipOnPaperEnabled(
                value
            )
            SettingKey.TIME_CLOCK_ENABLED -> dbSettings.setTimeClockEnabled(value)
            SettingKey.CITI_PAY_ENABLED -> dbSettings.setCitiPayEnabled(value)
            SettingKey.NEXT_DAY_FUNDING_QUALIFIED -> dbSettings.setNextDayFundingQualified(
                value
            )
            SettingKey.SAME_DAY_FUNDING_QUALIFIED -> dbSettings.setSameDayFundingQualified(
                value
            )
            SettingKey.INSTANT_FUNDING_QUALIFIED -> dbSettings.setInstantFundingQualified(value)
            SettingKey.NEXT_DAY_FUNDING_ENABLED -> dbSettings.setNextDayFundingEnabled(value)
            SettingKey.SAME_DAY_FUNDING_ENABLED -> dbSettings.setSameDayFundingEnabled(value)
            SettingKey.INSTANT_FUNDING_ENABLED -> dbSettings.setInstantFundingEnabled(value)
            SettingKey.EBT_SNAP_ENABLED -> dbSettings.setEbtSnapEnabled(value)
            SettingKey.SECOND_SCREEN_COMPANY_LOGO_ENABLED -> dbSettings.setSecondScreenCompanyLogoEnabled(
                value
            )
            SettingKey.SECOND_SCREEN_CUSTOM_LOGO_ENABLED -> dbSettings.setSecondScreenCustomLogoEnabled(
                value
            )
            SettingKey.IS_PREFERRED_EDGE -> dbSettings.setIsPreferredEdge(value)
            SettingKey.CAN_SWITCH_TO_PREFERRED_EDGE -> dbSettings.setCanSwitchToPreferredEdge(value)
            SettingKey.CAN_SWITCH_PRICING_BACK -> dbSettings.setCanSwitchPricingBack(value)
            SettingKey.HAS_PENDING_PRICING_CHANGE -> dbSettings.setHasPendingPricingChange(value)
            SettingKey.SHOW_CUSTOM_INVOICE_ENABLED -> dbSettings.setCustomInvoiceEnabled(value)
            SettingKey.MANAGER_CAN_CREATE_INVOICE_EDIT_INVENTORY -> dbSettings.setManagerCanAccessInvoice(value)
            SettingKey.MANAGER_CAN_ACCESS_REPORTS -> dbSettings.setManagerActivityAccessEnabled(value)
            SettingKey.CUSTOM_INVOICE_NUMBERING_ENABLED -> dbSettings.setCustomInvoiceNumberingEnabled(value)
            SettingKey.CUSTOM_INVOICE_NUMBERING_REQUIRED_ENABLED -> dbSettings.setCustomInvoiceNumberingRequiredEnabled(value)
            SettingKey.CUSTOM_INVOICE_RESTART_BATCHES -> dbSettings.setCustomInvoiceRestartBatches(value)
            SettingKey.CUSTOM_INVOICE_APPLY_TO_PORTFOLIO -> dbSettings.setCustomInvoiceApplyToPortfolio(value)
            SettingKey.GIFT_CARD_ENABLED -> dbSettings.setGiftCardEnabled(value)
            SettingKey.GIFT_CARD_PIN_CLEAR -> dbSettings.setGiftCardPinClear(value)
            SettingKey.PUSH_NOTIFICATIONS_ENABLED -> dbSettings.setPushNotificationsEnabled(value)
            SettingKey.IS_CBD_USER -> dbSettings.setIsCbdMerchant(value)
            SettingKey.IS_MJ_USER -> dbSettings.setIsMjMerchant(value)
            SettingKey.IS_SMS_ENABELED -> dbSettings.setIsSMSEnabled(value)
            SettingKey.IS_PAVT_INVOICE_ENABLED -> dbSettings.setIsPatvInvoiceEnabled(value)
            SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT -> dbSettings.setCustomerCopyReceiptAlwaysPrintEnabled(value)
            SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION -> dbSettings.setCustomerCopyReceiptAskEachTransaction(value)
            SettingKey.CASH_PAYMENT -> dbSettings.setCashPaymentEnabled(value)
            SettingKey.DISCOUNTED_CASH_DISPLAY -> dbSettings.setDiscountedCashDisplay(value)
            SettingKey.LOYALTY_ENABLED -> dbSettings.setLoyaltyEnabled(value)
            SettingKey.LOYALTY_PREVIOUSLY_ENABLED -> dbSettings.setLoyaltyPreviouslyEnabled(
                value
            )
            SettingKey.LAVA_ENABLED -> dbSettings.setLavaEnabled(value)
            SettingKey.LOYALTY_SMS_ENABLED -> dbSettings.setLoyaltySmsEnabled(value)
            SettingKey.AUTO_VOID_DUPE_TRANSACTIONS_ENABLED -> dbSettings.setAutoVoidDupeTransactionsEnabled(value)
            SettingKey.QSR_ENABLED -> dbSettings.setQsrEnabled(value)
            SettingKey.KDS_ENABLED -> dbSettings.setKdsEnabled(value)
            SettingKey.PRINT_TICKET_TAB_WITH_PRICE_ENABLED -> dbSettings.setPrintTicketTabWithPriceEnabled(value)
            SettingKey.ALLOW_OVERRIDE_SOLD_BY -> dbSettings.setAllowOverrideSoldBy(value)
            SettingKey.DECIMAL_COUNT_ENABLED -> dbSettings.setDecimalCountEnabled(value)
            SettingKey.IS_EDGE -> dbSettings.setIsEdge(value)
            else -> {
                NABLog.d(TAG, "$key is not a boolean setting")
                return false
            }
        }
        if (!wasUpdated) return true

        val db = generalApi.dbHelper
        // persist the updated settings object
        try {
            db.settingsDao?.update(dbSettings)
            addChangedSetting(key)
            settingChangeListener?.onSettingChange(key)
        } catch (e: SQLException) {
            NABLog.e(TAG, "setBoolean $key", e)
        }

        return true
    }

    fun setCitiPayEnabled(citiPayEnabled: Boolean) {
        setBooleanSetting(SettingKey.CITI_PAY_ENABLED, citiPayEnabled)
    }

    fun setCashierVoidEnabled(cashierVoidEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASHIER_VOID_ENABLED, cashierVoidEnabled)
    }

    fun setCashierRefundEnabled(cashierRefundEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASHIER_REFUND_ENABLED, cashierRefundEnabled)
    }

    fun setCashierTaxPerTransactionEnabled(cashierTaxPerTransactionEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASHIER_TAX_PER_TRANSACTION, cashierTaxPerTransactionEnabled)
    }

    fun setCashierVoidLimit(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASHIER_VOID_LIMIT, value)
    }

    fun setCashierRefundLimit(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASHIER_REFUND_LIMIT, value)
    }

    fun setCashPaymentEnabled(cashPaymentEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASH_PAYMENT, cashPaymentEnabled)
    }

    /**
     * Also resets serviceFeeEnabledPerCheckout and CartApi's initial service fee flag, even when
     * the stored value did not change.
     */
    fun setCashDiscountEnabled(cashDiscountEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASH_DISC_ENABLED, cashDiscountEnabled)
        onCashDiscountSettingsUpdated(cashDiscountEnabled)
    }

    fun setCashDiscountTransactionEnabled(cashDiscountTransactionEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASH_DISC_TRANS_ENABLED, cashDiscountTransactionEnabled)
    }

    fun setCashDiscountFloorEnabled(cashDiscountFloorEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASH_DISC_FLOOR_ENABLED, cashDiscountFloorEnabled)
    }

    fun setCashDiscountAgreementAccepted(cashDiscountAgreementAccepted: Boolean) {
        setBooleanSetting(SettingKey.CASH_DISC_AGREEMENT_ACCEPTED, cashDiscountAgreementAccepted)
    }

    fun setCashDiscountAmountByPercent(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASH_DISC_AMT_PERCENT, value)
    }

    fun setCashDiscountFixedAmount(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASH_DISC_FIXED_AMT, value)
    }

    fun setCashDiscountFloorAmount(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASH_DISC_FLOOR_AMT, value)
    }

    fun setCanSwitchToPreferredEdge(canSwitchToPreferredEdge: Boolean) {
        setBooleanSetting(SettingKey.CAN_SWITCH_TO_PREFERRED_EDGE, canSwitchToPreferredEdge)
    }

    fun setCanSwitchPricingBack(canSwitchPricingBack: Boolean) {
        setBooleanSetting(SettingKey.CAN_SWITCH_PRICING_BACK, canSwitchPricingBack)
    }

    /**
     * Same contract as setBooleanSetting for BigDecimal keys. Whether a value counts as changed is
     * decided by the DbSettings setters.
     */
    @VisibleForTesting
    fun setBigDecimalSetting(key: SettingKey, value: BigDecimal): Boolean {
        // update DB settings object
        val wasUpdated: Boolean = when (key) {
            SettingKey.TAX_PERCENT -> {
                dbSettings.setTaxPercent(value)
            }
            SettingKey.TAX_CITY_PERCENT -> {
                dbSettings.setCityTaxPercent(value)
            }
            SettingKey.TAX_COUNTY_PERCENT -> {
                dbSettings.setCountyTaxPercent(value)
            }
            SettingKey.VOID_REFUND_LIMIT -> {
                dbSettings.setSubUserRefundVoidLimit(value)
            }
            SettingKey.TIP_PRESET_1 -> {
                dbSettings.setTipPreset1(value)
            }
            SettingKey.TIP_PRESET_2 -> {
                dbSettings.setTipPreset2(value)
            }
            SettingKey.TIP_PRESET_3 -> {
                dbSettings.setTipPreset3(value)
            }
            SettingKey.PIN_TIMEOUT -> {
                dbSettings.setPINTimeout(value)
            }
            SettingKey.CASH_DISC_FIXED_AMT -> {
                dbSettings.setCashDiscountFixedAmount(value)
            }
            SettingKey.CASH_DISC_FLOOR_AMT -> {
                dbSettings.setCashDiscountFloorAmount(value)
            }
            SettingKey.CASH_DISC_AMT_PERCENT -> {
                dbSettings.setCashDiscountAmountPercent(value)
            }
            SettingKey.CASHIER_VOID_LIMIT -> {
                dbSettings.setCashierVoidLimit(value)
            }
            SettingKey.CASHIER_REFUND_LIMIT -> {
                dbSettings.setCashierRefundLimit(value)
            }
            else -> {
                NABLog.d(TAG, "$key is not a big decimal setting")
                return false
            }
        }
        if (!wasUpdated) return true

        val db = generalApi.dbHelper
        // persist the updated settings object
        try {
            db.settingsDao?.update(dbSettings)
            addChangedSetting(key)
            settingChangeListener?.onSettingChange(key)
        } catch (e: SQLException) {
            NABLog.e(TAG, "setBD $key", e)
        }

        return true
    }


    /**
     * Same contract as setBooleanSetting for Int keys. APP_BUSINESS_THEME takes a server theme id
     * and stores the matching theme.
     */
    @VisibleForTesting
    fun setIntSetting(key: SettingKey, value: Int): Boolean {
        val isSaved = when (key) {
            SettingKey.APP_BUSINESS_THEME -> dbSettings.setAppBusinessTheme(value.toAppBusinessTheme())
            SettingKey.CUSTOM_INVOICE_STARTING_NUMBER -> dbSettings.setCustomInvoiceStartingNumber(value)
            SettingKey.OFFLINE_MAX_AMOUNT_PER_TRANSACTION -> dbSettings.setOfflineMaxAmountPerTransaction(value)
            SettingKey.OFFLINE_MAX_NUMBER_OF_TRANSACTIONS -> dbSettings.setOfflineMaxNumberOfTransactions(value)
            else -> {
                NABLog.d(TAG, "$key is not a Int setting")
                return false
            }
        }
        if (isSaved) {
            val dbHelper = generalApi.dbHelper
            try {
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(key)
                settingChangeListener?.onSettingChange(key)
            } catch (e: SQLException) {
                NABLog.e(TAG, "setIntSetting", e)
            }
        }

        return true
    }

    /**
     * Updates the current user's account row, not the settings row. An unlisted key throws
     * IllegalArgumentException, which is not caught, since only SQLException is. With no current
     * user nothing is written, but the key is still queued and announced and true is returned.
     */
    fun setLoginSetting(loginApi: LoginApi, key: SettingKey) : Boolean {
        var result: Boolean
        val dbHelper = generalApi.dbHelper
        try {
            val user = loginApi.currentUser

            when (key) {
                SettingKey.LOGIN_ASK_EVERY_TIME -> user?.merchantAccountLoginSetting = DbUserAccount.MerchantAccountLoginSetting.ASK_EVERY_TIME
                SettingKey.LOGIN_USE_LAST -> {
                    user?.merchantAccountLoginSetting = DbUserAccount.MerchantAccountLoginSetting.USE_LAST
                    // USE_LAST also records the current merchant as the default account.
                    loginApi.currentMerchant?.let { loginApi.setDefaultMerchantAccount(it.nabPk) }
                }
                SettingKey.LOGIN_USE_DEFAULT -> user?.merchantAccountLoginSetting = DbUserAccount.MerchantAccountLoginSetting.USE_DEFAULT
                else -> throw IllegalArgumentException("key must be one of the login settings")
            }

            user?.let { dbHelper.userAccountDao?.update(it) }
            addChangedSetting(key)
            settingChangeListener?.onSettingChange(key)
            result = true
        } catch (e: SQLException) {
            NABLog.e(TAG, "setLoginSetting", e)
            result = false
        }

        return result
    }

    /**
     * The BCC string is persisted, queued and announced only when setBccEmails reports a change.
     */
    fun setReceiptCopyEmails(value: String) {
        if (dbSettings.setBccEmails(value)) {
            val dbHelper = generalApi.dbHelper
            try {
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(SettingKey.RECEIPT_COPY_EMAILS)
                settingChangeListener?.onSettingChange(SettingKey.RECEIPT_COPY_EMAILS)
            } catch (e: SQLException) {
                NABLog.e(TAG, "setReceiptCopyEmails", e)
            }
        }
    }

    fun setOnSettingChangeListener(settingChangeListener: OnSettingChangeListener?) {
        this.settingChangeListener = settingChangeListener
    }

    fun setSecondScreenCompanyLogoEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.SECOND_SCREEN_COMPANY_LOGO_ENABLED, enabled) }

    fun setSecondScreenCustomLogoEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.SECOND_SCREEN_CUSTOM_LOGO_ENABLED, enabled) }

    fun setHasRatingShown(hasShown: Boolean) { setBooleanSetting(SettingKey.HAS_RATING_SHOWN, hasShown) }

    fun setManagerCanCreateInvoiceAndEditInventory(enabled: Boolean) { setBooleanSetting(SettingKey.MANAGER_CAN_CREATE_INVOICE_EDIT_INVENTORY, enabled) }

    fun setManagerCanAccessReports(enabled: Boolean) { setBooleanSetting(SettingKey.MANAGER_CAN_ACCESS_REPORTS, enabled) }

    /**
     * The KTX edit block applies the change asynchronously.
     */
    fun setPromptForPendingOfflineTransactions(show: Boolean) {
        NABLog.d(TAG, "setPromptForPendingOfflineTransactions $show")
        sharedPreferences.edit {
            putBoolean("prompt_for_pending_offline_transactions", show)
        }
    }

    fun setInstantFundingEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.INSTANT_FUNDING_ENABLED, enabled) }

    /**
     * Enabling same-day funding also turns next-day funding off; disabling same-day leaves
     * next-day as it is.
     */
    fun setSameDayFundingEnabled(enabled: Boolean) {
        setBooleanSetting(SettingKey.SAME_DAY_FUNDING_ENABLED, enabled)

        if (enabled) setBooleanSetting(SettingKey.NEXT_DAY_FUNDING_ENABLED, !enabled)
    }

    fun setNextDayFundingEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.NEXT_DAY_FUNDING_ENABLED, enabled) }

    /**
     * A null preset list is stored as "". The return value of setStringSetting is ignored.
     */
    fun setGiftCardPresetAmounts(presetAmounts: String?) { setStringSetting(SettingKey.GIFT_CARD_PRESET_AMOUNTS, presetAmounts ?: "", loginApi) }

    fun setCityTaxPercent(value: BigDecimal) { setBigDecimalSetting(SettingKey.TAX_CITY_PERCENT, value) }

    fun setCountyTaxPercent(value: BigDecimal) { setBigDecimalSetting(SettingKey.TAX_COUNTY_PERCENT, value) }

    fun setCustomInvoiceApplyToPortfolio(customInvoiceApplyToPortfolio: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_APPLY_TO_PORTFOLIO, customInvoiceApplyToPortfolio) }

    fun setCustomInvoiceNumberingEnabled(customInvoiceNumberingEnabled: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_NUMBERING_ENABLED, customInvoiceNumberingEnabled) }

    fun setCustomInvoiceNumberingRequiredEnabled(customInvoiceNumberingRequiredEnabled: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_NUMBERING_REQUIRED_ENABLED, customInvoiceNumberingRequiredEnabled) }

    fun setShowInvoiceEnabled(showInvoiceEnabled: Boolean) { setBooleanSetting(SettingKey.SHOW_CUSTOM_INVOICE_ENABLED, showInvoiceEnabled) }

    fun setCustomInvoiceRestartBatches(customInvoiceRestartBatches: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_RESTART_BATCHES, customInvoiceRestartBatches) }

    fun setCustomInvoiceStartingNumber(customInvoiceStartingNumber: Int) { setIntSetting(SettingKey.CUSTOM_INVOICE_STARTING_NUMBER, customInvoiceStartingNumber) }

    fun setIgnoreAVSAlertEnabled(isIgnoreAVSAlertEnabled: Boolean) { setBooleanSetting(SettingKey.IGNORE_AVS_ALERT_ENABLED, isIgnoreAVSAlertEnabled) }

    /**
     * Joins the list with Util.emailListToString; emailsToBcc splits it back.
     */
    fun setEmailsToBcc(value: List<String>) {
        setReceiptCopyEmails(Util.emailListToString(value))
    }

    fun setManualCaptureEnabled(isManualCaptureEnabled: Boolean) { setBooleanSetting(SettingKey.MANUAL_CAPTURE_ENABLED, isManualCaptureEnabled) }

    fun setCombineTipSignEnabled(isCombineTipSignEnabled: Boolean) { setBooleanSetting(SettingKey.COMBINE_TIP_SIGN_ENABLED, isCombineTipSignEnabled) }

    // turning off sign and tip on paper when printer support is disabled
    fun setPrinterSupportEnabled(isEnabled: Boolean) {
        setBooleanSetting(SettingKey.PRINT_STAR, isEnabled)

        // PRINT_STAR is written first, then paper tips are turned off, so each change is queued
        // and announced separately.
        if (!isEnabled) {
            setSignAndTipOnPaperEnabled(false)
        }
    }

    fun setEbtSnapEnabled(isEbtSnapEnabled: Boolean) { setBooleanSetting(SettingKey.EBT_SNAP_ENABLED, isEbtSnapEnabled) }

    fun setDiscountedCashDisplayEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.DISCOUNTED_CASH_DISPLAY, enabled) }

    fun setEsnEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.ESN_ENABLED, enabled) }

    fun setTaxPerTransactionEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.TAX_PER_TRANSACTION, enabled) }

    fun setExpressItemTaxEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.EXPRESS_ITEM_TAX, enabled) }

    fun setExpressCategoryEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.EXPRESS_CATEGORY_ENABLED, enabled) }

    fun setExpressItemDefault(enabled: Boolean) { setBooleanSetting(SettingKey.EXPRESS_VIEW_ENABLED, enabled) }

    fun setQsrEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.QSR_ENABLED, enabled) }

    fun setLavaEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.LAVA_ENABLED, enabled) }

    fun setForcePinDebitEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.FORCE_PIN_DEBIT_ENABLED, enabled) }

    fun setGiftCardEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.GIFT_CARD_ENABLED, enabled) }

    fun setStoreForwardEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.STORE_FORWARD_ENABLED, enabled) }

    fun setReceiptOptionsScreenDefault(enabled: Boolean) { setBooleanSetting(SettingKey.RECEIPT_OPTIONS_ENABLED, enabled) }

    fun setFrictionlessEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.FRICTIONLESS_ENABLED, enabled) }

    fun setInstantFundingQualified(qualified: Boolean) { setBooleanSetting(SettingKey.INSTANT_FUNDING_QUALIFIED, qualified) }

    fun setSameDayFundingQualified(qualified: Boolean) { setBooleanSetting(SettingKey.SAME_DAY_FUNDING_QUALIFIED, qualified) }

    fun setNextDayFundingQualified(qualified: Boolean) { setBooleanSetting(SettingKey.NEXT_DAY_FUNDING_QUALIFIED, qualified) }

    /**
     * Memory only, like the assignment in loadMerchantSettings.
     */
    fun setKitchenPrinterEnabled(enabled: Boolean) {
        kitchenPrinterEnabled = enabled
    }

    fun setReceiptAutoPrintEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.RECEIPT_AUTO_PRINT_ENABLED, enabled) }

    fun setPreferredEdge(prefEdge: Boolean) { setBooleanSetting(SettingKey.IS_PREFERRED_EDGE, prefEdge) }

    fun setReceiptCopyEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.RECEIPT_COPY, enabled) }

    fun setReceiptMapEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.RECEIPT_MAP, enabled) }

    fun setCustomerCopyReceiptAlwaysPrint(enabled: Boolean) { setBooleanSetting(SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT, enabled) }

    fun setCustomerCopyReceiptAskEachTransaction(enabled: Boolean) { setBooleanSetting(SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION, enabled) }

    /**
     * A null account returns false without encrypting anything. Otherwise the PIN, or null when
     * resetting, is encrypted with a CryptoService from Koin and the account row is updated; an
     * SQLException returns false.
     */
    fun setPin(pin: String?, userAccount: DbUserAccount?) : Boolean {
        if (userAccount == null) {
            return false
        }

        val dbHelper = generalApi.dbHelper

        // Resolved from Koin; if it holds no CryptoService, Koin throws.
        val cryptoService: CryptoService = get()
        userAccount?.pin = cryptoService.aesEncrypt(pin, null)
        try {
            dbHelper.userAccountDao?.update(userAccount)
        } catch (e: SQLException) {
            NABLog.e(TAG, "setPin", e)
            return false
        }

        return true
    }

    fun setPinEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.PIN_ENABLED, enabled) }

    fun setPinTimeout(value: BigDecimal) { setBigDecimalSetting(SettingKey.PIN_TIMEOUT, value) }

    fun setSignAndTipOnPaperEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED, enabled) }

    fun setPrintTicketTabWithPriceEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.PRINT_TICKET_TAB_WITH_PRICE_ENABLED, enabled) }

    fun setSignatureRequiredEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.SIGNATURE_REQUIRED, enabled) }

    /**
     * The literal text "null" and a null value are both stored as "".
     */
    fun setManualCloseCaptureTime(time: String?, loginApi: LoginApi) {
        setStringSetting(SettingKey.MANUAL_CLOSE_CAPTURE_TIME, if (time == "null") "" else time ?: "", loginApi)
    }

    /**
     * Written through updateDBSettings without queuing a key, so it is never part of the delta
     * payload.
     */
    fun setRatingLastShown(date: String?, loginApi: LoginApi) {
        dbSettings.ratingLastShown = date

        updateDBSettings(dbSettings, loginApi)
    }

    fun setPushNotificationsEnabled(enabled: Boolean) {
        setBooleanSetting(SettingKey.PUSH_NOTIFICATIONS_ENABLED, enabled)
    }

    fun setOfflineMaxAmountPerTransaction(amount: Int) { setIntSetting(SettingKey.OFFLINE_MAX_AMOUNT_PER_TRANSACTION, amount) }

    fun setOfflineMaxNumberOfTransactions(number: Int) { setIntSetting(SettingKey.OFFLINE_MAX_NUMBER_OF_TRANSACTIONS, number) }

    fun setHasPendingPricingChange(pendingChanges: Boolean) { setBooleanSetting(SettingKey.HAS_PENDING_PRICING_CHANGE, pendingChanges) }

    fun setKdsEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.KDS_ENABLED, enabled) }

    fun setTicketsEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.TICKETS_ENABLED, enabled) }

    /**
     * The row is persisted, queued and announced, and the matching tax-auto callback fired, only
     * when the stored value changes. Disabling always cancels taxRateService, even when the value
     * was already off or the write failed.
     */
    fun setTaxAutoEnabled(enabled: Boolean) {

        if (dbSettings.setAutoRefreshTax(enabled)) {
            val dbHelper = generalApi.dbHelper
            try {
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(SettingKey.TAX_AUTO)
                settingChangeListener?.onSettingChange(SettingKey.TAX_AUTO)
                if (enabled) {
                    settingChangeListener?.onTaxAutoEnabled()
                } else {
                    settingChangeListener?.onTaxAutoDisabled()
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, "setTaxAutoEnabled", e)
            }
        }

        if (!enabled) {
            taxRateService.cancel()
        }

    }

    fun setTaxPercent(value: BigDecimal) { setBigDecimalSetting(SettingKey.TAX_PERCENT, value) }

    /**
     * Converts a rate to a percent before storing: 0.0825 becomes 8.2500.
     */
    fun setTaxRate(value: BigDecimal) { setTaxPercent(value.multiply(SettingsApi.ONE_HUNDRED)) }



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

    /**
     * Runs block on the IO dispatcher and suspends the caller until it finishes, keeping the
     * blocking database writes of the setters off the calling thread.
     */
    suspend fun updateSettings(block: SettingsApi.() -> Unit) {
        withContext(dispatchers.io) {
            block()
        }
    }

    fun setTwoFAEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.TWO_FACTOR_ENABLED, s)
    }

    fun setTwoFAForcedEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.TWO_FACTOR_FORCED_ENABLED, s)
    }

    /**
     * Written through updateDBSettings without queuing TWO_FACTOR_MOBILE.
     */
    fun setTwoFAMobile(mobile: String, loginApi: LoginApi) {
        dbSettings.twoFAMobile = mobile
        updateDBSettings(dbSettings, loginApi)
    }

    fun setVoidRefundEnabled(s: Boolean) {
        setBooleanSetting(SettingKey.VOID_REFUND_ENABLED, s)
    }

    fun setVoidRefundLimit(s: BigDecimal) {
        setBigDecimalSetting(SettingKey.VOID_REFUND_LIMIT, s)
    }

    /**
     * The alert flag is reset before it is read, so a flag set in an earlier window no longer
     * hides the alert.
     */
    fun shouldDisplayBatchCloseTipsAdjustAlert(): Boolean {
        checkAndResetBatchTipsAdjustAlertEveryday()
        return isAutoBatchCloseEnabled && isAdjustTipsEnabled && !isBatchCloseTipsAdjustAlertShown && isBatchCloseTipsAdjustShownTime()
    }

    /**
     * Saves the given settings to the cloud.
     */
    fun saveToCloud(loginApi: LoginApi, settings: JSONObject): SettingsResponse {
        // Sends a JSON object the caller built instead of the queued delta. It does no
        // connectivity check and does not touch wasLastSaveOffline, the change queue or
        // ReceiptInfoApi's list.
        NABLog.d(TAG, "saveToCloud setting sync")
        try {
            // An empty object or a test-drive user returns OK without any request.
            if (loginApi.isTestDriveUser || settings.length() == 0) {
                return SettingsResponse.OK
            }
        } catch (ex: NabException) {
            return SettingsResponse.Error(ex)
        }
        return try {
            val helper = HttpHelper2()
            val currentMerchant: DbMerchantAccount = loginApi.currentMerchant
                ?: return SettingsResponse.Error(IllegalStateException("Current Merchant is null"))
            helper
                .send(
                    Vault.getStoreFrontUri() + Vault.getSettingsUrl().replace(
                        "{id}",
                        currentMerchant.nabPk.toString()
                    ), Verb.Patch, settings.toString(), generalApi.isTestDrive
                )
                .let {
                    if (it.isBlank()) {
                        return SettingsResponse.Error(Exception("No Response Received"))
                    }

                    // Error replies map InvalidSetting and EntityNotFound to their own results;
                    // any other type becomes Error("UnknownError") without the type's name.
                    if (it.contains("error_type")) {
                        val errorType = JSONObject(it).getString("error_type")
                        return when (errorType) {
                            "InvalidSetting" -> SettingsResponse.InvalidSetting
                            "EntityNotFound" -> SettingsResponse.EntityNotFound
                            else -> SettingsResponse.Error(Exception("UnknownError"))
                        }
                    }

                    // Reached only for a non-blank reply without "error_type". Only JSONException
                    // is caught below, so other exceptions from send reach the caller.
                    generalApi.clearMappedUserActions()

                    return SettingsResponse.OK
                }
        } catch (e: JSONException) {
            NABLog.e(TAG, "saveToCloud", e)
            SettingsResponse.Error(e)
        }

    }
}
