package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.toAppBusinessTheme
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.settings.SettingKey
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * API for app settings. See [DbSettings]
 */
class SettingsApi : KoinComponent {
    /**
     * An unmapped key is logged and yields 0, which cannot be told apart from a stored 0. This
     * getter never throws, in debug or release builds.
     */
    fun getIntSetting(key: SettingKey): Int = when (key) {
        SettingKey.TAX_TYPE -> dbSettings.taxType
        SettingKey.VOID_REFUND_HOUR_LIMIT -> dbSettings.subUserRefundVoidHourLimit
        SettingKey.CASH_DISC_TYPE -> dbSettings.cashDiscountType
        SettingKey.SIGNATURE_COUNT -> dbSettings.signatureCount
        // The raw int is converted to a theme by appBusinessTheme; this getter itself does no
        // checking.
        SettingKey.APP_BUSINESS_THEME -> dbSettings.appBusinessTheme
        else -> {
            NABLog.d(TAG, "$key is not an int setting")
            0
        }
    }

    /**
     * Returns the stored value for string-typed keys. Some entries are derived from other types:
     * enum names for the display and MSR types, toString() for the background color, and an empty
     * string instead of null for the IP address.
     */
    fun getStringSetting(key: SettingKey): String? =
        when (key) {
            SettingKey.DEVICE_ID -> dbSettings.deviceID
            SettingKey.DEVICE_GROUP -> dbSettings.deviceGroup
            SettingKey.CUSTOMER_CODE -> dbSettings.customerCode
            SettingKey.ACSII -> dbSettings.acsii
            SettingKey.REGISTRATION_ID -> dbSettings.registrationID
            SettingKey.RECEIPT_EXPIRES -> dbSettings.receiptExpiry
            SettingKey.BKG_IMAGE_BASE_64 -> dbSettings.backgroundImageB64
            SettingKey.CUST_FONT -> dbSettings.customerFont
            SettingKey.RECEIPT_LOCATION -> dbSettings.mapLocation
            SettingKey.FEE_ATM -> dbSettings.atmFee
            SettingKey.FEE_VOID -> dbSettings.voidFee
            SettingKey.AUTO_CLOSE_TIME -> dbSettings.autoCloseTime
            SettingKey.AUTO_CLOSE_TIMEZONE -> dbSettings.autoCloseTimeZone
            SettingKey.AUTO_CLOSE_PRINT_TIME -> dbSettings.autoClosePrintTime
            SettingKey.DEVICE_TIMEZONE -> dbSettings.devcieTimeZone
            SettingKey.AUTO_REFRESH_RATE -> dbSettings.autoRefreshRate
            SettingKey.MERCHANT_NUMBER -> dbSettings.merchantId
            SettingKey.CURRENCY_NAME -> dbSettings.currencyName
            SettingKey.CURRENCY_ABBREVIATION -> dbSettings.currencyAbbreviation
            SettingKey.CURRENCY_SYMBOL -> dbSettings.currencySymbol
            SettingKey.LOYALTY_SMS_TEXT -> dbSettings.loyaltySmsMessage
            SettingKey.COVERED_AMOUNT -> dbSettings.coveredAmount
            SettingKey.TLS_HASH -> dbSettings.tlsHash
            SettingKey.SYSTEM_LANGUAGE -> dbSettings.systemLanguage
            SettingKey.APP_RESTART_TIME -> dbSettings.appAutoRestartTime
            SettingKey.APP_THEMES -> dbSettings.appThemes
            //SDK types
            SettingKey.DEVICE_SDK_TYPE -> dbSettings.deviceSdkType
            SettingKey.DEVICE_SDK_VENDOR -> dbSettings.deviceSdkVendor
            SettingKey.DEVICE_SDK_VERSION -> dbSettings.deviceSdkVendorVersion
            SettingKey.SECOND_SCREEN_CUSTOM_MESSAGE -> dbSettings.secondScreenCustomMessage
            SettingKey.SECOND_SCREEN_CUSTOM_LOGO -> dbSettings.secondScreenCustomLogoB64
            // This reuses the same stored background image as BKG_IMAGE_BASE_64, so both keys
            // always return the same value.
            SettingKey.SECOND_SCREEN_CUSTOM_WALLPAPER -> dbSettings.backgroundImageB64
            SettingKey.SECOND_SCREEN_LAYOUT_TYPE -> dbSettings.secondScreenLayoutType
            SettingKey.ARTICLE_BODY -> dbSettings.articleBody
            SettingKey.ARTICLE_HEADER -> dbSettings.articleHeader
            SettingKey.ARTICLE_URL -> dbSettings.articleUrl
            SettingKey.LOCATION_NAME_BLACKLIST -> dbSettings.locationNameIgnorelist
            SettingKey.KIT_CODE_BLACKLIST -> dbSettings.kitCodeBlacklist
            // lava device config
            SettingKey.LAVA_DISPLAY_TYPE -> dbSettings.terminalDisplayType.name
            SettingKey.LAVA_MSR_TYPE -> dbSettings.terminalMsrType.name
            SettingKey.LAVA_LINE_DISPLAY_HEADER -> dbSettings.terminalLineDisplayHeader
            SettingKey.LAVA_BACKGROUND_COLOR -> dbSettings.terminalBackgroundColor.toString()
            SettingKey.LAVA_IP_ADDRESS -> dbSettings.terminalIPAddress.orEmpty()
            SettingKey.LAVA_HTTP_PORT -> dbSettings.terminalHTTPPort
            SettingKey.LAVA_HTTPS_PORT -> dbSettings.terminalHTTPSPort
            SettingKey.TIME_CLOCK_PAYROLL_EMAIL -> dbSettings.timeClockPayrollEmail
            // This value comes from a method call rather than a stored field.
            SettingKey.INSTANT_FUNDING_INTERCHANGE_PERCENT -> dbSettings.getInstantFundingInterchangePercent()

            else -> {
                NABLog.d(TAG, "$key is not a string setting")
                // In debug builds an unmapped key fails fast with IllegalArgumentException.
                // Release builds only log it and return null, so callers must handle null there.
                if (BuildConfig.DEBUG)
                    throw IllegalArgumentException("$key is not a string setting")
                null
            }
        }

    /**
     * Reading this property throws IllegalStateException when the stored auto close time is null.
     * An empty string is returned as is, so callers that need a usable value must check for blank
     * themselves.
     */
    val autoBatchCloseTime: String
        get() = this.getStringSetting(SettingKey.AUTO_CLOSE_TIME)
            ?: throw IllegalStateException("Auto Close Time should not be null")

    /**
     * A null or blank stored print time falls back to "06:05:00". Unlike autoBatchCloseTime, this
     * getter never throws.
     */
    val autoClosePrintTime: String
        get() = this.getStringSetting(SettingKey.AUTO_CLOSE_PRINT_TIME)?.takeIf { it.isNotBlank() }
            ?: "06:05:00"

    /**
     * Falls back to the default Eastern close time only when the stored value is empty. A
     * non-empty value is returned even if it is not a valid 24-hour time;
     * autoOrDefaultBatchCloseDateTimeInEasternTime is the variant that validates. Like
     * autoBatchCloseTime, it throws when the stored value is null.
     */
    val autoClosingTimeOrDefault: String
        @VisibleForTesting
        get() = this.autoBatchCloseTime.ifEmpty { this.defaultBatchCloseDateTimeInEasternTime }

    /**
     * Any stored value that fails isValid24HourTimeFormat, including an empty one, is replaced by
     * defaultBatchCloseDateTimeInEasternTime. The getter still throws first if the stored value is
     * null.
     */
    @VisibleForTesting
    val autoOrDefaultBatchCloseDateTimeInEasternTime: String
        get() = this.autoBatchCloseTime.let { if (!isValid24HourTimeFormat(it)) this.defaultBatchCloseDateTimeInEasternTime else it }

    val autoOrDefaultBatchCloseTimeInET: String
        get() {
            val closeDateTime = this.autoOrDefaultBatchCloseDateTimeInEasternTime
            // This is a second fallback that returns a fixed display string without formatting it.
            // It applies only if the validated value above is blank, for example if the default
            // itself were blank.
            if (closeDateTime.isBlank()) {
                return "10:00PM ET"
            }
            return Util.getTimeIn12HoursFormatInEasternDateTimeWithET(closeDateTime)
        }

    val defaultBatchCloseDateTimeInEasternTime: String
        get() = AppStaticData.DEFAULT_CLOSING_TIME_ET.appendEasternTimeZoneID()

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
        // A few keys read through methods instead of fields: HAS_RATING_SHOWN,
        // PUSH_NOTIFICATIONS_ENABLED, LOYALTY_PREVIOUSLY_ENABLED, KDS_ENABLED and
        // ALLOW_OVERRIDE_SOLD_BY.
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

    /**
     * These shortcuts go through getBooleanSetting, so they share its unmapped-key default of
     * false.
     */
    val autoVoidDupeTransactionsEnabled: Boolean get() = this.getBooleanSetting(SettingKey.AUTO_VOID_DUPE_TRANSACTIONS_ENABLED)
    val autoPaxPrintClosingReportEnabled: Boolean get() = this.getBooleanSetting(SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED)
    val canSwitchPricingBack: Boolean get() = this.getBooleanSetting(SettingKey.CAN_SWITCH_PRICING_BACK)
    val allowPinDebit: Boolean get() = this.getBooleanSetting(SettingKey.ALLOW_PIN_DEBIT)
    val canSwitchToPreferredEdge: Boolean get() = this.getBooleanSetting(SettingKey.CAN_SWITCH_TO_PREFERRED_EDGE)
    val allowOverrideSoldBy: Boolean get() = this.getBooleanSetting(SettingKey.ALLOW_OVERRIDE_SOLD_BY)

    /**
     * The stored theme is used only when FeaturesApi reports theme switching support. Otherwise
     * TERMINAL is returned whatever the setting holds. FeaturesApi is resolved through Koin on
     * every read.
     */
    val appBusinessTheme: AppBusinessTheme
        get() = if (get<FeaturesApi>().isThemeSwitchingSupported())
            getIntSetting(SettingKey.APP_BUSINESS_THEME).toAppBusinessTheme()
        else AppBusinessTheme.TERMINAL

    /**
     * Each call creates a new CoroutineScope with no parent job. Cancellation is possible only
     * through the returned Job, and the scope is not tied to any lifecycle. loginApi.currentUser
     * is read inside the coroutine, on the given dispatcher, rather than at call time.
     */
    fun doResetSecurityPinAsync(loginApi: LoginApi, dispatcher: CoroutineDispatcher): Job {
        return CoroutineScope(dispatcher).launch {
            resetSecurity(loginApi.currentUser)
        }
    }

    companion object {
        /**
         * Used as the log tag for the unmapped-key messages above.
         */
        private val TAG = SettingsApi::class.java.simpleName
    }
}
