package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.model.DbMerchantAccount
import com.jalrorex.api.model.DbSettings
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.api.model.DbUserAccount.MerchantAccountLoginSetting
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.time.toEasternTime
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.domain.settings.EdgePreferredStatus
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.settings.SettingKey.*
import com.jalrorex.domain.settings.TipPresetType
import java.math.BigDecimal
import java.time.DateTimeException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SettingsApi(private val loginApi: LoginApi): KoinComponent {
    /**
     * Must be assigned before any getter here runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dbSettings: DbSettings
    // Settings that don't come from the service
    var kitchenPrinterEnabled = false
        private set
    var serviceFeeEnabledPerCheckout = false
        private set
    @VisibleForTesting
    val ratingLastShown: String? get() = dbSettings.ratingLastShown
    val expressItemTaxEnabled: Boolean get() = getBooleanSetting(EXPRESS_ITEM_TAX)
    val cashDiscountTransactionEnabled: Boolean get() = getBooleanSetting(CASH_DISC_TRANS_ENABLED)
    val discountedCashDisplayEnabled : Boolean get() = getBooleanSetting(DISCOUNTED_CASH_DISPLAY)
    val cashDiscountFloorEnabled: Boolean get() = getBooleanSetting(CASH_DISC_FLOOR_ENABLED)
    val cashDiscountFloorAmount: BigDecimal get() = getBigDecimalSetting(CASH_DISC_FLOOR_AMT)
    /**
     * These loyalty strings throw IllegalStateException when unset, so read them only when the
     * loyalty setting is expected to be populated.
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
     * Requires the general tax-per-transaction flag as well, so this stays false whenever that
     * flag is off, whatever the cashier setting holds.
     */
    val cashierTaxPerTransactionEnabled: Boolean get() = getBooleanSetting(CASHIER_TAX_PER_TRANSACTION) && taxPerTransactionEnabled
    val splitBillsEnabled: Boolean get() = getBooleanSetting(SPLIT_BILLS_ENABLED)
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
    val giftCardType: GiftCardType get() = dbSettings.giftCardType
    val giftCardPresetAmounts: String? get() = getStringSetting(GIFT_CARD_PRESET_AMOUNTS)
    val giftCardPinClear: Boolean get() = getBooleanSetting(GIFT_CARD_PIN_CLEAR)
    val receiptCopyEmails: String get() = dbSettings.bccEmails
    val receiptCopyEnabled: Boolean get() = getBooleanSetting(RECEIPT_COPY)
    val receiptMapEnabled: Boolean get() = getBooleanSetting(RECEIPT_MAP)
    val receiptAutoPrintEnabled: Boolean get() = getBooleanSetting(RECEIPT_AUTO_PRINT_ENABLED)
    /**
     * Derived from receiptCopyEmails on every read, so the list tracks the current value of
     * dbSettings.
     */
    val emailsToBcc: List<String> get() = Util.emailStringToList(receiptCopyEmails)
    val offlineMaxNumberOfTransactions: Int get() = getIntSetting(OFFLINE_MAX_NUMBER_OF_TRANSACTIONS)
    val offlineMaxAmountPerTransaction: Int get() = getIntSetting(OFFLINE_MAX_AMOUNT_PER_TRANSACTION)
    val loyaltyEnabled: Boolean get() = getBooleanSetting(LOYALTY_ENABLED)
    val decimalCountEnabled: Boolean get() = getBooleanSetting(DECIMAL_COUNT_ENABLED)
    val kdsEnabled: Boolean get() = getBooleanSetting(KDS_ENABLED)
    val qsrEnabled: Boolean get() = getBooleanSetting(QSR_ENABLED)
    /**
     * Derived from the business theme, unlike qsrEnabled, which reads its own setting; the two can
     * disagree.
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
     * Funding card fields fall back to an empty string instead of throwing when unset.
     */
    val fundingCardNo get() = getStringSetting(FUNDING_CARD_NO) ?: ""
    val fundingCardName get() = getStringSetting(FUNDING_CARD_NAME) ?: ""
    val fundingCardExpiryDate get() = getStringSetting(FUNDING_CARD_EXPIRY_DATE) ?: ""

    val printTicketTabWithPriceEnabled: Boolean
        get() = getBooleanSetting(PRINT_TICKET_TAB_WITH_PRICE_ENABLED)

    val cashDiscountAmountByPercentRate: BigDecimal
        get() {
            // Only a strictly positive percentage becomes a rate; zero or negative yields
            // BigDecimal.ZERO. Example: 3.5 percent divides to 0.035. divide() without a
            // MathContext throws on a non-terminating result, which dividing by 100 never
            // produces.
            return if (Money(cashDiscountAmountByPercent).isGreaterThanZero()) {
                cashDiscountAmountByPercent.divide(ONE_HUNDRED)
            } else {
                BigDecimal.ZERO
            }
        }

    val currentEdgeStatus: EdgePreferredStatus
        get() {
            // Without a logged-in merchant no pricing settings are consulted.
            val currentMerchant: DbMerchantAccount = loginApi.currentMerchant
                ?: return EdgePreferredStatus.CANNOT_UPGRADE

            return when {
                // Branch order matters: a pending pricing change outranks upgrade or switch-back
                // eligibility, and a merchant for which isHbtOrSalido() holds is never offered the
                // upgrade.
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
            // Only the time of day is pinned to 22:00:00; nanoseconds from now() are kept, so the
            // output carries a fractional second. On DateTimeException the empty string is
            // returned and callers must handle it.
            DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                Instant.now().toEasternTime().withHour(22).withMinute(0).withSecond(0)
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
     * A rating older than 60 whole days reports false no matter what HAS_RATING_SHOWN holds, so
     * the prompt can appear again. An unparseable timestamp is overwritten with the start of today
     * before the stored flag is read.
     */
    val hasRatingShown: Boolean
        get() {
            // Compared against local midnight rather than the current instant. Example: a rating
            // shown 61 days before today's midnight gives 61 and returns false, while exactly 60
            // falls through to the stored flag.
            val nowDate = LocalDate.now().atStartOfDay(ZoneId.systemDefault())

            ratingLastShown?.let {
                try {
                    val ratingLastShown = ZonedDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    // toDays() truncates, and a timestamp later than midnight today gives zero or
                    // a negative count, which never passes the 60-day check.
                    val daysFromFeedback = Duration.between(ratingLastShown, nowDate).toDays()

                    NABLog.wtf("days from feedback", daysFromFeedback.toString())

                    if (daysFromFeedback > 60L)
                        return false
                } catch (e: DateTimeParseException) {
                    NABLog.e(TAG, "Failed to parse ratingLastShown: $it", e)
                    // Persists a ZonedDateTime.toString() value. Parsing it with
                    // ISO_OFFSET_DATE_TIME can fail when the zone text follows the offset, which
                    // lands here again and rewrites it.
                    setRatingLastShown(nowDate.toString(), loginApi)
                }
            }

            return getBooleanSetting(HAS_RATING_SHOWN)
        }

    @VisibleForTesting
    fun getETipPresetTypeSetting(key: SettingKey): TipPresetType {
        return when (key) {
            TIP_PRESET_1_TYPE -> dbSettings.tipPreset1Type
            TIP_PRESET_2_TYPE -> dbSettings.tipPreset2Type
            TIP_PRESET_3_TYPE -> dbSettings.tipPreset3Type
            else -> throw IllegalArgumentException("$key is not a TipPresetType setting ")
        }
    }

    @VisibleForTesting
    fun getIntSetting(key: SettingKey): Int {
        return when (key) {
            // Returns the server-side numeric id of the theme, not its ordinal.
            APP_BUSINESS_THEME -> dbSettings.appBusinessTheme.serverThemeId
            CUSTOM_INVOICE_STARTING_NUMBER -> dbSettings.customInvoiceStartingNumber
            OFFLINE_MAX_AMOUNT_PER_TRANSACTION -> dbSettings.offlineMaxAmountPerTransaction
            OFFLINE_MAX_NUMBER_OF_TRANSACTIONS -> dbSettings.offlineMaxNumberOfTransactions
            else -> {
                NABLog.d(TAG, "$key is not a Int setting")
                0
            }
        }
    }

    /**
     * A null account or a null login setting both give null, as does any enum value not mapped
     * below.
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
     * A null account gives null. The stored PIN is decrypted with a null second argument on every
     * call, and CryptoService is resolved through Koin each time.
     */
    fun getPin(account: DbUserAccount?): String? {
        return account?.let {
            get<CryptoService>().aesDecrypt(it.pin, null)
        }
    }

    private companion object {
        private val TAG = SettingsApi::class.java.simpleName
        /**
         * Used to turn a percentage into a rate.
         */
        private val ONE_HUNDRED = BigDecimal(100)
    }
}
