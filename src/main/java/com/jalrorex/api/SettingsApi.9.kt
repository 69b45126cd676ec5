package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.listeners.OnSettingChangeListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.settings.SettingKey
import java.math.BigDecimal
import java.sql.SQLException
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SettingsApi : KoinComponent {
    /**
     * This is resolved from Koin when the object is constructed, so a GeneralApi definition must
     * be registered before a SettingsApi is created.
     */
    private val generalApi: GeneralApi = get()

    /**
     * This holds at most one listener, and it is notified only after the DB update has not thrown.
     * It is null unless it is set elsewhere, in which case notifications are simply dropped.
     */
    private var settingChangeListener: OnSettingChangeListener? = null

    @VisibleForTesting
    fun setBooleanSetting(key: SettingKey, value: Boolean): Boolean {
        // update DB settings object
        val wasUpdated: Boolean = when (key) {
            SettingKey.MANUAL_CAPTURE_ENABLED -> getDbSettings().setManualCaptureEnabled(value)
            SettingKey.PAX_AUTO_PRINT_CLOSING_REPORT_ENABLED -> getDbSettings().setAutoPaxPrintClosingReportEnabled(
                value
            )
            SettingKey.VOID_REFUND_ENABLED -> getDbSettings().setVoidRefundEnabled(value)
            SettingKey.CASHIER_VOID_ENABLED -> getDbSettings().setCashierVoidEnabled(value)
            SettingKey.CASHIER_REFUND_ENABLED -> getDbSettings().setCashierRefundEnabled(value)
            SettingKey.STORE_FORWARD_ENABLED -> getDbSettings().setStoreForwardEnabled(value)
            SettingKey.ALLOW_PIN_DEBIT -> getDbSettings().setAllowPinDebit(value)
            SettingKey.FORCE_PIN_DEBIT_ENABLED -> getDbSettings().setForcePinDebitEnabled(value)
            SettingKey.PRINT_STAR -> getDbSettings().setStarPrintingEnabled(value)
            SettingKey.RECEIPT_COPY -> getDbSettings().setBccMerchantOnReceipts(value)
            SettingKey.RECEIPT_MAP -> getDbSettings().setMapShowsOnReceipt(value)
            SettingKey.SIGNATURE_REQUIRED -> getDbSettings().setRequireSignature(value)
            SettingKey.TAX_AUTO -> getDbSettings().setAutoRefreshTax(value)
            SettingKey.TAX_PER_TRANSACTION -> getDbSettings().setTaxPerTransaction(value)
            SettingKey.CASHIER_TAX_PER_TRANSACTION -> getDbSettings().setCashierTaxPerTransaction(
                value
            )
            SettingKey.EXPRESS_ITEM_TAX -> getDbSettings().setExpressItemTaxable(value)
            SettingKey.TIP_ENABLED -> getDbSettings().setTipEnabled(value)
            SettingKey.TIP_BEFORE_TRANSACTION -> getDbSettings().setTipBeforeTransaction(value)
            SettingKey.RECEIPT_OPTIONS_ENABLED -> getDbSettings().setReceiptOptionsScreenDefault(
                value
            )
            SettingKey.COMBINE_TIP_SIGN_ENABLED -> getDbSettings().setCombineTipSignEnabled(value)
            SettingKey.TIP_PRESET_1_ENABLED -> getDbSettings().setTipPreset1Enabled(value)
            SettingKey.TIP_PRESET_2_ENABLED -> getDbSettings().setTipPreset2Enabled(value)
            SettingKey.TIP_PRESET_3_ENABLED -> getDbSettings().setTipPreset3Enabled(value)
            SettingKey.CASH_DRAWER_ENABLED -> getDbSettings().setCashDrawerEnabled(value)
            SettingKey.CASH_DRAWER_PIN_ENABLED -> getDbSettings().setCashDrawerPinEnabled(value)
            SettingKey.FRICTIONLESS_ENABLED -> getDbSettings().setFrictionlessEnabled(value)
            SettingKey.PIN_ENABLED -> getDbSettings().setPINEnabled(value)
            SettingKey.HAS_RATING_SHOWN -> getDbSettings().setHasRatingShown(value)
            SettingKey.ESN_ENABLED -> getDbSettings().setESNEnabled(value)
            SettingKey.CASH_DISC_ENABLED -> getDbSettings().setCashDiscountEnabled(value)
            SettingKey.CASH_DISC_TRANS_ENABLED -> getDbSettings().setCashDiscountTransactionEnabled(
                value
            )
            SettingKey.CASH_DISC_FLOOR_ENABLED -> getDbSettings().setCashDiscountFloorEnabled(value)
            SettingKey.CASH_DISC_AGREEMENT_ACCEPTED -> getDbSettings().setCashDiscountAgreementAccepted(
                value
            )
            SettingKey.BARCODE_LOOKUP_ENABLED -> getDbSettings().setBarcodeLookupEnabled(value)
            SettingKey.EXPRESS_VIEW_ENABLED -> getDbSettings().setExpressItemDefault(value)
            SettingKey.EXPRESS_CATEGORY_ENABLED -> getDbSettings().setExpressCategoryEnabled(value)
            SettingKey.TWO_FACTOR_ENABLED -> getDbSettings().setTwoFAEnabled(value)
            SettingKey.TWO_FACTOR_FORCED_ENABLED -> getDbSettings().setTwoFAForcedEnabled(value)
            SettingKey.RECEIPT_AUTO_PRINT_ENABLED -> getDbSettings().setReceiptAutoPrintEnabled(
                value
            )
            SettingKey.IGNORE_AVS_ALERT_ENABLED -> getDbSettings().setIgnoreAVSAlertEnabled(value)
            SettingKey.TICKETS_ENABLED -> getDbSettings().setTicketsEnabled(value)
            SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED -> getDbSettings().setSignAndTipOnPaperEnabled(
                value
            )
            SettingKey.TIME_CLOCK_ENABLED -> getDbSettings().setTimeClockEnabled(value)
            SettingKey.CITI_PAY_ENABLED -> getDbSettings().setCitiPayEnabled(value)
            SettingKey.NEXT_DAY_FUNDING_QUALIFIED -> getDbSettings().setNextDayFundingQualified(
                value
            )
            SettingKey.SAME_DAY_FUNDING_QUALIFIED -> getDbSettings().setSameDayFundingQualified(
                value
            )
            SettingKey.INSTANT_FUNDING_QUALIFIED -> getDbSettings().setInstantFundingQualified(value)
            SettingKey.NEXT_DAY_FUNDING_ENABLED -> getDbSettings().setNextDayFundingEnabled(value)
            SettingKey.SAME_DAY_FUNDING_ENABLED -> getDbSettings().setSameDayFundingEnabled(value)
            SettingKey.INSTANT_FUNDING_ENABLED -> getDbSettings().setInstantFundingEnabled(value)
            SettingKey.EBT_SNAP_ENABLED -> getDbSettings().setEbtSnapEnabled(value)
            SettingKey.SECOND_SCREEN_COMPANY_LOGO_ENABLED -> getDbSettings().setSecondScreenCompanyLogoEnabled(
                value
            )
            SettingKey.SECOND_SCREEN_CUSTOM_LOGO_ENABLED -> getDbSettings().setSecondScreenCustomLogoEnabled(
                value
            )
            SettingKey.IS_PREFERRED_EDGE -> getDbSettings().setIsPreferredEdge(value)
            SettingKey.CAN_SWITCH_TO_PREFERRED_EDGE -> getDbSettings().setCanSwitchToPreferredEdge(value)
            SettingKey.CAN_SWITCH_PRICING_BACK -> getDbSettings().setCanSwitchPricingBack(value)
            SettingKey.HAS_PENDING_PRICING_CHANGE -> getDbSettings().setHasPendingPricingChange(value)
            SettingKey.SHOW_CUSTOM_INVOICE_ENABLED -> getDbSettings().setCustomInvoiceEnabled(value)
            SettingKey.MANAGER_CAN_CREATE_INVOICE_EDIT_INVENTORY -> getDbSettings().setManagerCanAccessInvoice(value)
            SettingKey.MANAGER_CAN_ACCESS_REPORTS -> getDbSettings().setManagerActivityAccessEnabled(value)
            SettingKey.CUSTOM_INVOICE_NUMBERING_ENABLED -> getDbSettings().setCustomInvoiceNumberingEnabled(value)
            SettingKey.CUSTOM_INVOICE_NUMBERING_REQUIRED_ENABLED -> getDbSettings().setCustomInvoiceNumberingRequiredEnabled(value)
            SettingKey.CUSTOM_INVOICE_RESTART_BATCHES -> getDbSettings().setCustomInvoiceRestartBatches(value)
            SettingKey.CUSTOM_INVOICE_APPLY_TO_PORTFOLIO -> getDbSettings().setCustomInvoiceApplyToPortfolio(value)
            SettingKey.GIFT_CARD_ENABLED -> getDbSettings().setGiftCardEnabled(value)
            SettingKey.GIFT_CARD_PIN_CLEAR -> getDbSettings().setGiftCardPinClear(value)
            SettingKey.PUSH_NOTIFICATIONS_ENABLED -> getDbSettings().setPushNotificationsEnabled(value)
            SettingKey.IS_CBD_USER -> getDbSettings().setIsCbdMerchant(value)
            SettingKey.IS_MJ_USER -> getDbSettings().setIsMjMerchant(value)
            SettingKey.IS_SMS_ENABELED -> getDbSettings().setIsSMSEnabled(value)
            SettingKey.IS_PAVT_INVOICE_ENABLED -> getDbSettings().setIsPatvInvoiceEnabled(value)
            SettingKey.CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT -> getDbSettings().setCustomerCopyReceiptAlwaysPrintEnabled(value)
            SettingKey.CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION -> getDbSettings().setCustomerCopyReceiptAskEachTransaction(value)
            SettingKey.CASH_PAYMENT -> getDbSettings().setCashPaymentEnabled(value)
            SettingKey.DISCOUNTED_CASH_DISPLAY -> getDbSettings().setDiscountedCashDisplay(value)
            SettingKey.LOYALTY_ENABLED -> getDbSettings().setLoyaltyEnabled(value)
            SettingKey.LOYALTY_PREVIOUSLY_ENABLED -> getDbSettings().setLoyaltyPreviouslyEnabled(
                value
            )
            SettingKey.LAVA_ENABLED -> getDbSettings().setLavaEnabled(value)
            SettingKey.LOYALTY_SMS_ENABLED -> getDbSettings().setLoyaltySmsEnabled(value)
            SettingKey.AUTO_VOID_DUPE_TRANSACTIONS_ENABLED -> getDbSettings().setAutoVoidDupeTransactionsEnabled(value)
            SettingKey.QSR_ENABLED -> getDbSettings().setQsrEnabled(value)
            SettingKey.KDS_ENABLED -> getDbSettings().setKdsEnabled(value)
            SettingKey.PRINT_TICKET_TAB_WITH_PRICE_ENABLED -> getDbSettings().setPrintTicketTabWithPriceEnabled(value)
            SettingKey.ALLOW_OVERRIDE_SOLD_BY -> getDbSettings().setAllowOverrideSoldBy(value)
            SettingKey.DECIMAL_COUNT_ENABLED -> getDbSettings().setDecimalCountEnabled(value)
            SettingKey.IS_EDGE -> getDbSettings().setIsEdge(value)
            else -> {
                // Keys that hold non-boolean values land here. The method returns false before it
                // touches the DB or the listener, and this is the only path that returns false.
                NABLog.d(TAG, "$key is not a boolean setting")
                return false
            }
        }
        // A false result from the settings setter means nothing changed, so the DB write, the
        // changed-setting record and the listener are all skipped, yet the caller still gets true.
        // A true result only means the key was a boolean key, not that anything was stored.
        if (!wasUpdated) return true

        val db = generalApi.dbHelper
        // persist the updated settings object
        try {
            // If settingsDao is null, nothing is written. Even so, the key is still recorded as
            // changed and the listener is still called, because no exception is thrown.
            db.settingsDao?.update(getDbSettings())
            addChangedSetting(key)
            settingChangeListener?.onSettingChange(key)
        } catch (e: SQLException) {
            NABLog.e(TAG, "setBoolean $key", e)
        }

        // The method also returns true after a caught SQLException. Callers can't use the result
        // to tell whether the value reached the database.
        return true
    }

    /**
     * Each of the setters below ignores the Boolean result, so callers are never told about a
     * failed or skipped write.
     */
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

    /**
     * The BigDecimal setters route through setBigDecimalSetting, so CASHIER_VOID_LIMIT must stay
     * in that method's key list. If it were removed, the call would silently do nothing.
     */
    fun setCashierVoidLimit(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASHIER_VOID_LIMIT, value)
    }

    fun setCashierRefundLimit(value: BigDecimal) {
        setBigDecimalSetting(SettingKey.CASHIER_REFUND_LIMIT, value)
    }

    fun setCashPaymentEnabled(cashPaymentEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASH_PAYMENT, cashPaymentEnabled)
    }

    fun setCashDiscountEnabled(cashDiscountEnabled: Boolean) {
        setBooleanSetting(SettingKey.CASH_DISC_ENABLED, cashDiscountEnabled)
        // This runs after the flag has been set, and it runs even when the value was unchanged or
        // the key could not be persisted. setBooleanSetting's return value is ignored, so the
        // follow-up is not conditional on a real change.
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

    /**
     * This stores the percent under CASH_DISC_AMT_PERCENT, which the settings object keeps through
     * setCashDiscountAmountPercent. No conversion is applied, so a value of 3 stays 3 and is not
     * turned into 0.03.
     */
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

    companion object {
        private val TAG = SettingsApi::class.java.simpleName
    }

    @VisibleForTesting
    fun setBigDecimalSetting(key: SettingKey, value: BigDecimal): Boolean {
        // update DB settings object
        val wasUpdated: Boolean = when (key) {
            SettingKey.TAX_PERCENT -> {
                getDbSettings().setTaxPercent(value)
            }
            SettingKey.TAX_CITY_PERCENT -> {
                getDbSettings().setCityTaxPercent(value)
            }
            SettingKey.TAX_COUNTY_PERCENT -> {
                getDbSettings().setCountyTaxPercent(value)
            }
            SettingKey.VOID_REFUND_LIMIT -> {
                getDbSettings().setSubUserRefundVoidLimit(value)
            }
            SettingKey.TIP_PRESET_1 -> {
                getDbSettings().setTipPreset1(value)
            }
            SettingKey.TIP_PRESET_2 -> {
                getDbSettings().setTipPreset2(value)
            }
            SettingKey.TIP_PRESET_3 -> {
                getDbSettings().setTipPreset3(value)
            }
            SettingKey.PIN_TIMEOUT -> {
                getDbSettings().setPINTimeout(value)
            }
            SettingKey.CASH_DISC_FIXED_AMT -> {
                getDbSettings().setCashDiscountFixedAmount(value)
            }
            SettingKey.CASH_DISC_FLOOR_AMT -> {
                getDbSettings().setCashDiscountFloorAmount(value)
            }
            SettingKey.CASH_DISC_AMT_PERCENT -> {
                getDbSettings().setCashDiscountAmountPercent(value)
            }
            SettingKey.CASHIER_VOID_LIMIT -> {
                getDbSettings().setCashierVoidLimit(value)
            }
            SettingKey.CASHIER_REFUND_LIMIT -> {
                getDbSettings().setCashierRefundLimit(value)
            }
            else -> {
                // Only the thirteen keys listed above are accepted here. Any other key, including
                // a boolean one, returns false and changes nothing.
                NABLog.d(TAG, "$key is not a big decimal setting")
                return false
            }
        }
        // This follows the same rule as the boolean path. An unchanged value returns true without
        // writing, recording a change or notifying the listener.
        if (!wasUpdated) return true

        val db = generalApi.dbHelper
        // persist the updated settings object
        try {
            // A null settingsDao skips the write silently, but the key is still recorded as
            // changed and the listener still fires.
            db.settingsDao?.update(getDbSettings())
            addChangedSetting(key)
            settingChangeListener?.onSettingChange(key)
        } catch (e: SQLException) {
            NABLog.e(TAG, "setBD $key", e)
        }

        return true
    }

}
