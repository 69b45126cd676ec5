package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import androidx.core.content.edit
import com.jalrorex.api.listeners.OnSettingChangeListener
import com.jalrorex.api.model.DbSettings
import com.jalrorex.api.model.DbUserAccount
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.toAppBusinessTheme
import com.jalrorex.domain.settings.SettingKey
import java.math.BigDecimal
import java.sql.SQLException
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class SettingsApi(private val generalApi: GeneralApi, private val loginApi: LoginApi): KoinComponent {

    companion object {
        private val TAG = SettingsApi::class.java.simpleName
        private val ONE_HUNDRED = BigDecimal(100)
    }

    /**
     * Must be assigned before any setter runs. Every setter reads it, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dbSettings: DbSettings
    /**
     * Kept in memory only. setKitchenPrinterEnabled never writes this to the database, so the
     * value is lost with this instance.
     */
    private var kitchenPrinterEnabled = false

    private var themeSwitchingEnabled = false

    private var settingChangeListener: OnSettingChangeListener? = null

    @VisibleForTesting
    fun setIntSetting(key: SettingKey, value: Int): Boolean {
        // Each DbSettings setter returns whether it changed anything. Only a change leads to a
        // database write and listener calls below.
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
            val dbHelper = generalApi.getDbHelper()
            try {
                // The listener is notified only after update returns. If the update throws
                // SQLException, neither the change record nor the listener sees the key.
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(key)
                settingChangeListener?.onSettingChange(key)
            } catch (e: SQLException) {
                NABLog.e(TAG, "setIntSetting", e)
            }
        }

        // Returns true for every handled key, even when the value was unchanged or the update
        // threw.
        return true
    }

    /**
     * Only the three LOGIN_* keys are accepted. Any other key throws IllegalArgumentException,
     * which the SQLException handler does not catch.
     */
    fun setLoginSetting(loginApi: LoginApi, key: SettingKey) : Boolean {
        var result: Boolean
        val dbHelper = generalApi.getDbHelper()
        try {
            val user = loginApi.getCurrentUser()

            when (key) {
                SettingKey.LOGIN_ASK_EVERY_TIME -> user?.merchantAccountLoginSetting = DbUserAccount.MerchantAccountLoginSetting.ASK_EVERY_TIME
                SettingKey.LOGIN_USE_LAST -> {
                    // USE_LAST also records the current merchant as the default account, so the
                    // next login can reuse it. Nothing is recorded when there is no current
                    // merchant.
                    user?.merchantAccountLoginSetting = DbUserAccount.MerchantAccountLoginSetting.USE_LAST
                    loginApi.getCurrentMerchant()?.let { loginApi.setDefaultMerchantAccount(it.nabPk) }
                }
                SettingKey.LOGIN_USE_DEFAULT -> user?.merchantAccountLoginSetting = DbUserAccount.MerchantAccountLoginSetting.DEFAULT_ACCOUNT
                else -> throw IllegalArgumentException("key must be one of the login settings")
            }

            // With no current user, nothing is written, yet the key is still recorded, the
            // listener is notified and the result is true.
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

    fun setReceiptCopyEmails(value: String) {
        // Writes and notifies only when setBccEmails reports that the stored value changed.
        if (dbSettings.setBccEmails(value)) {
            val dbHelper = generalApi.getDbHelper()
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
     * Stored in shared preferences under its own key rather than in dbSettings, so settingsDao and
     * the change listener never see it.
     */
    fun setPromptForPendingOfflineTransactions(show: Boolean) {
        NABLog.d(TAG, "setPromptForPendingOfflineTransactions $show")
        getSharedPreferences().edit {
            putBoolean("prompt_for_pending_offline_transactions", show)
        }
    }

    fun setInstantFundingEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.INSTANT_FUNDING_ENABLED, enabled) }

    /**
     * Same-day and next-day funding exclude each other. Enabling same-day forces next-day off.
     * Disabling same-day leaves next-day as it is.
     */
    fun setSameDayFundingEnabled(enabled: Boolean) {
        setBooleanSetting(SettingKey.SAME_DAY_FUNDING_ENABLED, enabled)

        if (enabled) setBooleanSetting(SettingKey.NEXT_DAY_FUNDING_ENABLED, !enabled)
    }

    fun setNextDayFundingEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.NEXT_DAY_FUNDING_ENABLED, enabled) }


    /**
     * A null list of amounts is stored as an empty string.
     */
    fun setGiftCardPresetAmounts(presetAmounts: String?) { setStringSetting(SettingKey.GIFT_CARD_PRESET_AMOUNTS, presetAmounts ?: "", loginApi) }

    fun setCityTaxPercent(value: BigDecimal) { setBigDecimalSetting(SettingKey.TAX_CITY_PERCENT, value) }

    private var serviceFeeEnabledPerCheckout = false

    /**
     * Held in memory and passed straight to onServiceFeeEnabledPerCheckoutUpdated. No SettingKey
     * is written for it.
     */
    fun setServiceFeeEnabledPerCheckout(enabled: Boolean) {
        NABLog.d(TAG, "setServiceFeeEnabledPerCheckout $enabled")
        this.serviceFeeEnabledPerCheckout = enabled
        onServiceFeeEnabledPerCheckoutUpdated(enabled)
    }

    fun setCountyTaxPercent(value: BigDecimal) { setBigDecimalSetting(SettingKey.TAX_COUNTY_PERCENT, value) }

    fun setCustomInvoiceApplyToPortfolio(customInvoiceApplyToPortfolio: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_APPLY_TO_PORTFOLIO, customInvoiceApplyToPortfolio) }

    fun setCustomInvoiceNumberingEnabled(customInvoiceNumberingEnabled: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_NUMBERING_ENABLED, customInvoiceNumberingEnabled) }

    fun setCustomInvoiceNumberingRequiredEnabled(customInvoiceNumberingRequiredEnabled: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_NUMBERING_REQUIRED_ENABLED, customInvoiceNumberingRequiredEnabled) }

    fun setShowInvoiceEnabled(showInvoiceEnabled: Boolean) { setBooleanSetting(SettingKey.SHOW_CUSTOM_INVOICE_ENABLED, showInvoiceEnabled) }

    fun setCustomInvoiceRestartBatches(customInvoiceRestartBatches: Boolean) { setBooleanSetting(SettingKey.CUSTOM_INVOICE_RESTART_BATCHES, customInvoiceRestartBatches) }

    fun setCustomInvoiceStartingNumber(customInvoiceStartingNumber: Int) { setIntSetting(SettingKey.CUSTOM_INVOICE_STARTING_NUMBER, customInvoiceStartingNumber) }

    fun setIgnoreAVSAlertEnabled(isIgnoreAVSAlertEnabled: Boolean) { setBooleanSetting(SettingKey.IGNORE_AVS_ALERT_ENABLED, isIgnoreAVSAlertEnabled) }

    fun setEmailsToBcc(value: List<String>) {
        // The list is joined into one string by Util.emailListToString, then saved through the
        // change-checked path above.
        setReceiptCopyEmails(Util.emailListToString(value))
    }

    fun setManualCaptureEnabled(isManualCaptureEnabled: Boolean) { setBooleanSetting(SettingKey.MANUAL_CAPTURE_ENABLED, isManualCaptureEnabled) }

    fun setCombineTipSignEnabled(isCombineTipSignEnabled: Boolean) { setBooleanSetting(SettingKey.COMBINE_TIP_SIGN_ENABLED, isCombineTipSignEnabled) }

    // turning off sign and tip on paper when printer support is disabled
    fun setPrinterSupportEnabled(isEnabled: Boolean) {
        // This setting is recorded first, then sign-and-tip-on-paper is cleared. Enabling printer
        // support does not turn sign-and-tip back on.
        setBooleanSetting(SettingKey.PRINT_STAR, isEnabled)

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

    fun setStoreForwardEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.STORE_FORWARD_ENABLED, enabled) }

    fun setReceiptOptionsScreenDefault(enabled: Boolean) { setBooleanSetting(SettingKey.RECEIPT_OPTIONS_ENABLED, enabled) }

    fun setFrictionlessEnabled(enabled: Boolean) { setBooleanSetting(SettingKey.FRICTIONLESS_ENABLED, enabled) }

    fun setInstantFundingQualified(qualified: Boolean) { setBooleanSetting(SettingKey.INSTANT_FUNDING_QUALIFIED, qualified) }

    fun setSameDayFundingQualified(qualified: Boolean) { setBooleanSetting(SettingKey.SAME_DAY_FUNDING_QUALIFIED, qualified) }

    fun setNextDayFundingQualified(qualified: Boolean) { setBooleanSetting(SettingKey.NEXT_DAY_FUNDING_QUALIFIED, qualified) }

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
     * Returns false for a null account without touching the database. Returns false when the
     * update throws SQLException.
     */
    fun setPin(pin: String?, userAccount: DbUserAccount?) : Boolean {
        if (userAccount == null) {
            return false
        }

        val dbHelper = generalApi.getDbHelper()

        // Uses this component's Koin scope when it has one, otherwise the root scope. If neither
        // holds a CryptoService, Koin throws.
        val cryptoService: CryptoService = (this as? KoinScopeComponent)?.scope?.get<CryptoService>() ?: getKoin().scopeRegistry.rootScope.get<CryptoService>()
        // The pin is stored encrypted by aesEncrypt with a null second argument. A null pin is
        // passed through unchanged to the encryptor.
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

    fun setManualCloseCaptureTime(time: String?, loginApi: LoginApi) {
        // The literal text "null" is treated like a null time, and both are stored as an empty
        // string.
        setStringSetting(SettingKey.MANUAL_CLOSE_CAPTURE_TIME, if (time == "null") "" else time ?: "", loginApi)
    }

    fun setRatingLastShown(date: String?, loginApi: LoginApi) {
        // Sets the field directly and persists through updateDBSettings, without the change check
        // used by the other setters.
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

    fun setTaxAutoEnabled(enabled: Boolean) {

        // The database write and all listener calls happen only when the auto-refresh flag
        // actually changes.
        if (dbSettings.setAutoRefreshTax(enabled)) {
            val dbHelper = generalApi.getDbHelper()
            try {
                dbHelper.settingsDao?.update(dbSettings)
                addChangedSetting(SettingKey.TAX_AUTO)
                settingChangeListener?.onSettingChange(SettingKey.TAX_AUTO)
                // Besides the generic change event, the listener gets a dedicated enabled or
                // disabled callback.
                if (enabled) {
                    settingChangeListener?.onTaxAutoEnabled()
                } else {
                    settingChangeListener?.onTaxAutoDisabled()
                }
            } catch (e: SQLException) {
                NABLog.e(TAG, "setTaxAutoEnabled", e)
            }
        }

        // Runs on every disable, even when the flag was already off, so any running tax-rate
        // service is always cancelled.
        if (!enabled) {
            getTaxRateService().cancel()
        }

    }

    fun setTaxPercent(value: BigDecimal) { setBigDecimalSetting(SettingKey.TAX_PERCENT, value) }

    /**
     * Converts a fraction to a percent before storing, e.g. a rate of 0.0825 is stored as 8.25.
     */
    fun setTaxRate(value: BigDecimal) { setTaxPercent(value.multiply(SettingsApi.ONE_HUNDRED)) }

    fun setThemeSwitchingEnabled(enabled: Boolean) {
        // Kept in memory only, with no database write and no listener call.
        themeSwitchingEnabled = enabled
    }

}
