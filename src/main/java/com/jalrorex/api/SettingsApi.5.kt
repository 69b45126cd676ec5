package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.model.DbSettings
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.domain.settings.TwoFactorSettings
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.core.component.KoinComponent

class SettingsApi(private val generalApi: GeneralApi) : KoinComponent {
    lateinit var dbSettings: DbSettings
    var wasLastSaveOffline = false
    var themeSwitchingEnabled = false

    /**
     * Tips can be adjusted only when they are collected on the paper receipt.
     */
    val isAdjustTipsEnabled: Boolean
        get() = tipEnabled && signAndTipOnPaperEnabled

    /**
     * Auto and manual batch close are exclusive. Manual capture turns auto close off, and manual
     * close is simply the other side of the same setting.
     */
    val isAutoBatchCloseEnabled: Boolean
        get() = !manualCaptureEnabled

    /**
     * Whether the current eastern time is more than 2 hours before the auto batch close time
     */
    @get:VisibleForTesting
    val isAutoBatchCloseTimeBefore2Hours: Boolean
        get() {
            // Every failure path here, including a missing eastern time, is logged and reported as
            // false, so callers never see an exception.
            try {
                if (isAutoBatchCloseEnabled) {
                    val easternDateTime = Util.getDateTimeObjectInEasternTime()
                    if (easternDateTime != null) {
                        val hours = autoBatchCloseTime
                        val autoBatchTime = Util.getTimeObjectInLocalTime(hours)
                        val autoBatchTimeMinus2Hours =
                            autoBatchTime
                                ?.toInstant()
                                ?.plusSeconds(-2 * 60 * 60.toLong())
                                ?.let { Date.from(it) }
                        if (autoBatchTimeMinus2Hours != null) {
                            return easternDateTime.before(autoBatchTimeMinus2Hours)
                        }
                    } else {
                        // The throw exists only to reach the shared catch, which logs it and
                        // returns false.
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
                    // A value longer than 8 characters cannot be a plain HH:mm:ss time, so it is
                    // parsed as a full date and time instead.
                    val autoBatchTime =
                        if (autoBatchTimeIn24Hours.length > 8) {
                            Util.getDateTimeInLocalTime(autoBatchTimeIn24Hours)
                        } else {
                            Util.getTimeObjectInLocalTime(
                                autoBatchTimeIn24Hours,
                            )
                        }
                    val autoBatchTimeMinus2Hours =
                        Date.from(
                            autoBatchTime
                                ?.toInstant()
                                ?.plusSeconds(-2 * 60 * 60.toLong()),
                        )
                    // True only while the eastern time falls in the two hours leading up to the
                    // close time.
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

    val isBarcodeLookUpServiceEnabled: Boolean
        get() =
            if (generalApi.isTestDrive) {
                false
            } else {
                getBooleanSetting(
                    SettingKey.BARCODE_LOOKUP_ENABLED,
                )
            }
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
     * dbSettings is lateinit, and most getters here read through it. Check this before a getter
     * runs, because reading dbSettings before it is assigned throws.
     */
    val isDbSettingsInitialized: Boolean
        get() = ::dbSettings.isInitialized

    /**
     * The discounted cash price is shown only when both the display setting and cash discount are
     * on.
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
     * Express tax applies only when express item tax is on and some tax value is non zero.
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
     * This is always the inverse of isExpressItemDefault, because both read the same key.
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

    val isPaymentAndTipsTogetherAllowed: Boolean
        get() {
            val supportedTipOption =
                (
                    combineTipSignEnabled ||
                        deviceCapabilitiesProvider.isSecondScreenSupportedDevice
                )

            // && binds tighter than ||, so the tip before transaction check applies only off PAX A
            // series terminals. On devices with neither combined tip and sign nor a second screen,
            // the condition allows tips whenever tips are enabled and the device is not in
            // terminal mode.
            return tipEnabled &&
                !generalApi.isTerminalMode() &&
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
     * SMS requires the SMS setting and is never allowed for CBD or MJ merchants.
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

    fun isSecured(account: DbUserAccount?): Boolean {
        val pin = getPin(account)
        // An account counts as secured only when it has a non blank PIN. A null or empty PIN
        // leaves it unsecured.
        return !pin.isNullOrBlank()
    }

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
     * A tip after the transaction needs tips enabled, no paper tipping, no tip before the
     * transaction, and some way to collect the tip on the device.
     */
    val isTipAfterTxnAllowed: Boolean
        get() =
            (
                tipEnabled &&
                    !signAndTipOnPaperEnabled &&
                    !tipBeforeTransaction &&
                    (
                        combineTipSignEnabled ||
                            generalApi.isTerminalMode() ||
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
            // The tip type is percent only when all three presets are percent. A single money
            // preset makes the whole set display as money.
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
     * TAX_PERCENT is stored as a whole percent, so 8.25 gives a rate of 0.0825.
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
     * Converts preset 1, 2 or 3 into cents for the current cart. Any other id keeps the zero money
     * default and returns 0. A percent preset of 15 on a cart total of 20.00 gives 0.15 × 20.00 =
     * 3.00, which becomes 300.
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
                // The preset is stored as a whole percent, so 15 becomes 0.15 before it is applied
                // to the total.
                val percentToApply = tipAmount.divide(BigDecimal(100))
                val total = CartApi.getTotal()
                val percentToApplyAmount =
                    Money(percentToApply.multiply(total.toBigDecimal()).setScale(2, RoundingMode.HALF_UP))
                amountInDollars = percentToApplyAmount.toDouble()
            }

            TipPresetType.TYPE_MONEY -> amountInDollars = tipAmount.toDouble()
            else -> return 0
        }
        // toLong truncates toward zero, so any fraction of a cent left in the double is dropped
        // rather than rounded.
        val amountInCents = (amountInDollars * 100).toLong()
        return amountInCents
    }

    /**
     * Builds the label for a preset button. Unknown ids fall back to a zero money preset, and
     * unknown types give an empty string.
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
        return when (tipType) {
            TipPresetType.TYPE_MONEY -> {
                var tipAmt = Money(tipAmount).toString()
                val determiner = ".00"
                // Whole dollar money presets drop their ".00", so 5.00 shows as "5" while 5.50
                // keeps its cents.
                if (tipAmt.contains(determiner)) tipAmt = tipAmt.substring(0, tipAmt.length - determiner.length)
                tipAmt
            }

            // Percent presets show the stored number followed by a percent sign, for example
            // "15%". Locale.US keeps the output independent of the device locale.
            TipPresetType.TYPE_PERCENT -> String.format(
                Locale.US,
                "%s%%",
                tipAmount.toString(),
            )

            else -> ""
        }
    }

    /**
     * Returns null for any id other than 1, 2 or 3, so callers must handle a missing preset.
     */
    fun getTipPresetType(tipPresetId: Int): TipPresetType? {
        when (tipPresetId) {
            1 -> return tipPreset1Type
            2 -> return tipPreset2Type
            3 -> return tipPreset3Type
        }
        return null
    }

    fun getTransactionCount(): Int = dbSettings.getSwipedOrChipTransactionCount()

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
     * Returns the value only for keys stored as strings. Any other key is logged and yields null
     * rather than an exception.
     */
    @VisibleForTesting
    fun getStringSetting(key: SettingKey): String? =
        when (key) {
            SettingKey.ENROLLED_FUNDING_PROGRAM_ID -> dbSettings.getEnrolledFundingProgramId()
            SettingKey.ENROLLED_FUNDING_PROGRAM_NAME -> dbSettings.getEnrolledFundingProgramName()
            SettingKey.ENROLLED_FUNDING_STATUS_ID -> dbSettings.getEnrolledFundingStatusId()
            SettingKey.FUNDING_CARD_NAME -> dbSettings.getFundingCardName()
            SettingKey.FUNDING_CARD_NO -> dbSettings.getFundingCardNo()
            SettingKey.FUNDING_CARD_EXPIRY_DATE -> dbSettings.getFundingCardExpiryDate()
            SettingKey.GIFT_CARD_PRESET_AMOUNTS -> dbSettings.getGiftCardPresetAmounts()
            SettingKey.MANUAL_CLOSE_CAPTURE_TIME -> dbSettings.getManualCloseCaptureTime()
            SettingKey.AUTO_CLOSE_TIME -> dbSettings.getAutoCloseTime()
            SettingKey.AUTO_CLOSE_PRINT_TIME -> dbSettings.getAutoClosePrintTime()
            SettingKey.LOYALTY_MINIMUM_TO_SPEND -> dbSettings.getLoyaltyMinimumToSpend()
            SettingKey.LOYALTY_PROGRAM_NAME -> dbSettings.getLoyaltyProgramName()
            SettingKey.LOYALTY_POINTS_NAME -> dbSettings.getLoyaltyPointsName()
            else -> {
                NABLog.d(
                    TAG,
                    "$key is not a String setting",
                )
                null
            }
        }

    @VisibleForTesting
    fun isValid24HourTimeFormat(time: String?): Boolean {
        if (time.isNullOrBlank() || time == "0") return false
        return try {
            val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)
            sdf.timeZone = Util.getDefaultEasternTimeZone()
            val date = sdf.parse(time)
            // The parsed time is formatted again and compared with the input. A lenient parse that
            // reads "9:05:00" or "25:00:00" formats differently and is therefore rejected.
            date?.let { time == sdf.format(it) } ?: false
        } catch (exception: Exception) {
            // Any parse failure is logged and treated as an invalid time instead of being passed
            // to the caller.
            NABLog.e(TAG, "isValid24HourTimeFormat error ", exception, force = true)
            false
        }
    }

    @VisibleForTesting
    fun load2FASettings(
        settings: TwoFactorSettings?,
        loginApi: LoginApi,
    ) {
        // A null settings object leaves the current two factor values unchanged.
        if (settings == null) return
        try {
            // Each value is written only when the server supplied it, so absent fields keep their
            // stored state. An exception in one setter skips the setters after it.
            settings.enabled?.let { setTwoFAEnabled(it) }
            settings.getMobileNumber()?.let { setTwoFAMobile(it, loginApi) }
            settings.getForceTwoFactor()?.let { setTwoFAForcedEnabled(it) }
        } catch (e: Exception) {
            NABLog.e(TAG, "load2FASettings", e)
        }
    }

    companion object {
        private val TAG = SettingsApi::class.java.simpleName
        private val ONE_HUNDRED = BigDecimal(100)
    }
}
