package com.jalrorex.api

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.listeners.OnSettingChangeListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.giftcard.toGiftCardType
import com.jalrorex.domain.settings.MerchantSettings
import com.jalrorex.domain.settings.SettingKey
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.File
import java.math.BigDecimal
import java.sql.SQLException

class SettingsApi : KoinComponent {
    private val TAG = SettingsApi::class.java.simpleName
    private val CASH_DISCOUNT_PERCENT_SCALE_FACTOR = BigDecimal(1000)

    private val generalApi: GeneralApi = get()
    private val receiptInfoApi: ReceiptInfoApi = get()

    var kitchenPrinterEnabled: Boolean = false

    private var settingChangeListener: OnSettingChangeListener? = null

    private enum class LogoType {
        Normal, Custom
    }

    @VisibleForTesting
    suspend fun loadMerchantSettings(settings: MerchantSettings?, api: LoginApi) {
        NABLog.d(TAG, "loadMerchantSettings $settings")

        // A null settings object changes nothing, so every stored value stays as it was.
        if (settings == null)
            return

        // One catch covers the whole load, so the first exception skips every setting after it,
        // while those already applied stay applied and nothing is rolled back.
        try {
            // Most fields are applied only when present, so a null field leaves the stored value
            // untouched rather than clearing it.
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

            settings.autoClosePrintTime?.let {
                setAutoClosePrintTime(it)
            }

            settings.autoPaxPrintClosingReportEnabled?.let {
                setAutoPaxPrintClosingReportEnabled(it)
            }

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
                forcePinDebitEnabled = it

                // Forcing PIN debit implies that PIN debit is allowed
                if (forcePinDebitEnabled && !allowPinDebit) {
                    setAllowPinDebit(true)
                }
            }

            settings.citiPayEnabled?.let {
                citiPayEnabled = it
            }

            settings.storeAndForwardEnabled?.let {
                isStoreForwardEnabled = it
            }

            settings.offlineMaxAmountPerTransaction?.let {
                offlineMaxAmountPerTransaction = it.toInt()
            }

            settings.offlineMaxNumberOfTransactionsAllowed?.let {
                setOfflineMaxNumberOfTransactions(it.toInt())
            }

            settings.ticketsEnabled?.let {
                isTicketsEnabled = it
            }

            settings.timeClockEnabled?.let {
                isTimeClockEnabled = it
            }

            settings.ignoreAvsAlertEnabled?.let {
                setIgnoreAVSAlertEnabled(it)
            }

            settings.signAndTipOnPaperEnabled?.let {
                isSignAndTipOnPaperEnabled = it
            }

            settings.receiptAutoPrintEnabled?.let {
                // This reduces to "it && !isReceiptOptionsScreenDefault": auto print is on only
                // when the server enables it and the receipt options screen is not the default.
                // For example, a server value of true with the options screen as default stores
                // false.
                isReceiptAutoPrintEnabled = (!isReceiptOptionsScreenDefault || !it) && it
            }

            settings.showInvoiceEnabled?.let {
                // The stored flag is the negation of the server value, so a server value of true
                // stores false.
                isShowInvoiceEnabled = !it
            }

            // Assigned without a null check, so every load overwrites this value.
            isPushNotificationsEnabled = settings.pushNotificationsEnabled

            settings.cashDiscountEnabled?.let {
                cashDiscountEnabled = it
            }

            settings.cashDiscountPerTransactionEnabled?.let {
                isCashDiscountTransactionEnabled = it
            }

            settings.cashDiscountFloorAmountEnabled?.let {
                isCashDiscountFloorEnabled = it
            }

            settings.cashDiscountFixedAmount?.let {
                cashDiscountFixedAmount = it
            }

            settings.cashDiscountFloorAmount?.let {
                cashDiscountFloorAmount = it
            }

            settings.cashDiscountAmountPercent?.let {
                var value = it

                if (value.toDouble() < 1.0 && value == BigDecimal.ZERO) {
                    value = value.multiply(CASH_DISCOUNT_PERCENT_SCALE_FACTOR)
                }

                cashDiscountAmountByPercent = value
            }

            settings.cashDiscountAgreementAccepted?.let {
                cashDiscountAgreementAccepted = it
            }

            settings.discountedCashDisplayEnabled?.let {
                setDiscountedCashDisplayEnabled(it)
            }

            settings.taxPerTransactionEnabled?.let {
                isTaxPerTransactionEnabled = it
            }

            settings.cashierTaxPerTransactionEnabled?.let {
                cashierTaxPerTransactionEnabled = it
            }

            settings.managerCanCreateInvoiceAndEditInventory?.let {
                isManagerCanCreateInvoiceAndEditInventory = it
            }

            settings.managerCanAccessReports?.let {
                isManagerCanAccessReports = it
            }

            //Receipt
            settings.streetAddress?.let {
                // All four address parts are written together from one object, so a partial
                // address replaces the whole stored address.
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
                isReceiptMapEnabled = it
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
                isReceiptCopyEnabled = it
            }

            settings.bccEmailAddresses?.let {
                emailsToBcc = it
            }

            //Logo
            if (settings.merchantReceiptLogoId == null) {
                // Without a logo id, the receipt logo is cleared on each load instead of being
                // kept.
                receiptInfoApi.setReceiptMerchantLogo(null, null)
            } else {
                // The cast throws if getLogo does not return a File; the outer catch then skips
                // every later setting.
                val companyLogo = getLogo(LogoType.Normal) as File

                receiptInfoApi.setReceiptMerchantLogo(companyLogo.absolutePath, null)
            }

            // The merchant logo wins when both flags are set. When neither is set, the
            // second-screen logo is left as it was.
            if (settings.useMerchantLogoOnCustomerFacingDisplay) {
                NABLog.d(TAG, "Using merchant logo on customer facing display")
                // This reuses the receipt logo path set just above, so it must stay after the logo
                // step.
                receiptInfoApi.setSecondScreenCustomLogo(receiptInfoApi.receiptMerchantLogo)
            } else if (settings.useCustomMerchantLogoOnCustomerFacingDisplay) {
                NABLog.d(TAG, "Using custom merchant logo on customer facing display")

                val companyLogo = getLogo(LogoType.Custom) as File

                receiptInfoApi.setSecondScreenCustomLogo(companyLogo.absolutePath)
            }

            settings.giftCardEnabled?.let {
                setBooleanSetting(SettingKey.GIFT_CARD_ENABLED, it)
            }

            settings.giftCardType?.let {
                // The database write, change record and listener call happen only when
                // setGiftCardType reports a change, so an unchanged type causes no update or
                // notification.
                if (dbSettings.setGiftCardType(it.toGiftCardType()))
                    try {
                        val dbHelper = generalApi.dbHelper
                        // With a null settingsDao nothing is saved, yet the change is still
                        // recorded and the listener still called.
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

            // Written on every load whatever the value, unlike the null-checked settings around
            // it.
            setBooleanSetting(SettingKey.LOYALTY_SMS_ENABLED, settings.loyaltySmsEnabled)

            setBooleanSetting(SettingKey.LAVA_ENABLED, settings.isLavaEnabled)

            settings.tipBeforeTransaction?.let {
                setBooleanSetting(SettingKey.TIP_BEFORE_TRANSACTION, it)
            }

            // This and the flags below are assigned on every load, so the server value always
            // replaces the stored one.
            qsrEnabled = settings.qsrEnabled
            // Fall back to the terminal theme when QSR is no longer enabled
            if (!qsrEnabled && appBusinessTheme == AppBusinessTheme.QSR)
                appBusinessTheme = AppBusinessTheme.TERMINAL

            // kdsEnabled, kitchenPrinterEnabled, printTicketTabWithPriceEnabled and
            // allowOverrideSoldBy are also overwritten on every load.
            kdsEnabled = settings.kdsEnabled
            kitchenPrinterEnabled = settings.kitchenPrinterEnabled
            printTicketTabWithPriceEnabled = settings.printTicketTabWithPrice
            allowOverrideSoldBy = settings.allowOverrideSoldBy

            settings.cashierVoidEnabled?.let {
                cashierVoidEnabled = it
            }

            settings.cashierRefundEnabled?.let {
                cashierRefundEnabled = it
            }

            settings.cashierVoidLimit?.let {
                cashierVoidLimit = it
            }

            settings.cashierRefundLimit?.let {
                cashierRefundLimit = it
            }

            settings.decimalCountEnabled?.let {
                setBooleanSetting(SettingKey.DECIMAL_COUNT_ENABLED, it)
            }
        } catch (e: Exception) {
            NABLog.e(TAG, "loadMerchantSettings", e)
        }
    }
}
