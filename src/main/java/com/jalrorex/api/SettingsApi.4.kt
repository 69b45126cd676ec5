package com.jalrorex.api

import android.graphics.BitmapFactory
import androidx.annotation.VisibleForTesting
import com.jalrorex.data.interfaces.PrinterDataApi
import com.jalrorex.data.settings.DeltaSyncDataModel
import com.jalrorex.data.settings.EdgeSettingsDataModel
import com.jalrorex.data.settings.FundingSettingsDataModel
import com.jalrorex.data.settings.MerchantSettingsDataModel
import com.jalrorex.data.settings.StreetAddressDataModel
import com.jalrorex.data.settings.TipPresetDataModel
import com.jalrorex.data.settings.TwoFactorSettingsDataModel
import com.jalrorex.data.settings.UserSettingsDataModel
import com.jalrorex.domain.settings.ReceiptInfoKey
import com.jalrorex.domain.settings.SettingKey
import com.jalrorex.domain.util.maxWidth
import com.jalrorex.domain.util.toBase64String
import java.util.Collections
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Settings API that collects locally changed settings and receipt info and turns them into one
 * delta sync payload, sending only the sections that actually changed.
 */
class SettingsApi : KoinComponent {
    private val receiptInfoApi : ReceiptInfoApi = get()

    /**
     * Keys of settings changed since the last sync. The list is synchronized because writers may
     * add keys from other threads, and getSettingsJson also locks on it so that reading and
     * clearing happen as one step.
     */
    private val _changedSettings = Collections.synchronizedList(mutableListOf<SettingKey>())

    /**
     * Builds the delta sync JSON of the settings and receipt info that changed since the last call
     * and clears the pending changes. Returns an empty string when nothing changed.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) fun getSettingsJson() : String {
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

        // The lock covers both the iteration and the clear, so a key added during the sync is
        // either included in this payload or kept for the next one. Without it, a key could be
        // cleared without ever being sent, or a concurrent add could break the iteration.
        synchronized(_changedSettings) {
            _changedSettings.forEach {
                when(it) {
                    SettingKey.FUNDING_ACCOUNT_STATUS -> {}
                    SettingKey.APP_BUSINESS_THEME -> {
                        userChanged = true
                        // Each branch copies the data model with only the changed field set.
                        // Fields that did not change keep the model defaults, so this payload
                        // carries the delta only.
                        userSettings = userSettings!!.copy(themeId = appBusinessTheme.serverThemeId)
                    }
                    SettingKey.APP_BUSINESS_MENU -> {}
                    // The funding card fields are copied into eodSettings, but eodChanged is not
                    // set here. On their own they never make fundingSettings appear in the output;
                    // only an instant funding change turns that section on.
                    SettingKey.FUNDING_CARD_NUMBER -> {eodSettings = eodSettings!!.copy(fundingCardNo = fundingCardNo)}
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
                    SettingKey.MANUAL_CLOSE_BATCH -> {}
                    SettingKey.IS_MANUAL_CAPTURE_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(manualCaptureEnabled = manualCaptureEnabled)
                    }
                    SettingKey.AUTO_PRINT_CLOSING_REPORT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(autoPaxPrintClosingReportEnabled = autoPaxPrintClosingReportEnabled)
                    }
                    SettingKey.VOID_REFUND -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(voidRefundEnabled = voidRefundEnabled)
                    }
                    SettingKey.IS_CASIER_VOID_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierVoidEnabled = cashierVoidEnabled)
                    }
                    SettingKey.IS_CASIER_REFUND_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierRefundEnabled = cashierRefundEnabled)
                    }
                    SettingKey.STORE_FORWARD -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(storeForwardEnabled = storeForwardEnabled)
                    }
                    SettingKey.ALLOW_PIN_DEBIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(allowPinDebit = allowPinDebit)
                    }
                    SettingKey.FORCE_PIN_DEBIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(forcePinDebitEnabled = forcePinDebitEnabled)
                    }
                    SettingKey.IS_PRINTER_SUPPORT_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(isPrinterSupportEnabled = isPrinterSupportEnabled)
                    }
                    SettingKey.IS_RECEIPT_COPY_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptCopyEnabled = receiptCopyEnabled)
                    }
                    SettingKey.IS_RECEIPT_MAP_ON_BUTTON_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptMapEnabled = receiptMapEnabled)
                    }
                    SettingKey.IS_SIGNATURE_REQUIRED_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(signatureRequiredEnabled = signatureRequiredEnabled)
                    }
                    SettingKey.IS_TAX_AUTO_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(taxAutoEnabled = taxAutoEnabled)
                    }
                    SettingKey.IS_TAX_PER_TRANSACTION_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(taxPerTransactionEnabled = taxPerTransactionEnabled)
                    }
                    SettingKey.IS_CASIER_TAX_ITEM_PER_TRANSACTION_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierTaxPerTransactionEnabled = cashierTaxPerTransactionEnabled)
                    }
                    SettingKey.EXPRESS_ITEM_TAX_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(expressItemTaxEnabled = expressItemTaxEnabled)
                    }
                    SettingKey.IS_TIP_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(tipEnabled = tipEnabled)
                    }
                    SettingKey.IS_TIP_BEFORE_TRANSACTION -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(tipBeforeTransaction = tipBeforeTransaction)
                    }
                    SettingKey.IS_TIP_AUTO_ENABLED -> {}
                    SettingKey.SOLD_BY -> {}
                    SettingKey.COMBINE_TIP_SIGN_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(combineTipSignEnabled = combineTipSignEnabled)
                    }
                    // Tip preset keys only raise a flag. All three presets are rebuilt together
                    // after the loop, so the server always receives the full set of three, however
                    // many keys changed.
                    SettingKey.TIP_PRESET_1, SettingKey.TIP_PRESET_1_TYPE, SettingKey.TIP_PRESET_1_ENABLED -> tipPresetChanged = true
                    SettingKey.TIP_PRESET_2, SettingKey.TIP_PRESET_2_TYPE, SettingKey.TIP_PRESET_2_ENABLED -> tipPresetChanged = true
                    SettingKey.TIP_PRESET_3, SettingKey.TIP_PRESET_3_TYPE, SettingKey.TIP_PRESET_3_ENABLED -> tipPresetChanged = true
                    SettingKey.TICKETS_ENABLED -> {}
                    SettingKey.CARD_SWIPE_TYPE -> {}
                    SettingKey.TICKET_INFO -> {}
                    SettingKey.BLE_DATE_TIME_ENABLED -> {}
                    SettingKey.FRICTIONLESS_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(frictionlessEnabled = frictionlessEnabled)
                    }
                    SettingKey.PIN_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(pinEnabled = pinEnabled)
                    }
                    SettingKey.MERCHANT_CONFIG -> {}
                    SettingKey.ESN_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(esnEnabled = esnEnabled)
                    }
                    SettingKey.CASH_DISCOUNT_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountEnabled = cashDiscountEnabled)
                    }
                    SettingKey.CASH_DISCOUNT_TRANSACTION_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountTransactionEnabled = cashDiscountTransactionEnabled)
                    }
                    SettingKey.CASH_DISCOUNT_FLOOR_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountFloorEnabled = cashDiscountFloorEnabled)
                    }
                    SettingKey.CASH_DISCOUNT_AGREEMENT_ACCEPTED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountAgreementAccepted = cashDiscountAgreementAccepted)
                    }
                    SettingKey.IS_BARCODE_LOOK_UP_SERVICE_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(barcodeLookupEnabled = isBarcodeLookUpServiceEnabled)
                    }
                    SettingKey.IS_EXPRESS_ITEM_DEFAULT -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(isExpressItemDefault = isExpressItemDefault)
                    }
                    SettingKey.IS_EXPRESS_CATEGORY_ENABLED -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(isExpressCategoryEnabled = isExpressCategoryEnabled)
                    }
                    SettingKey.WEB_VIEW_PAYMENT_ACTION -> {}
                    SettingKey.TWO_FACTOR_AUTHENTICATION_ENABLED -> {
                        twoFactorChanged = true
                        twoFactorAuthSettings = twoFactorAuthSettings!!.copy(enabled = twoFAEnabled)
                    }
                    SettingKey.TWO_FACTOR_AUTHENTICATION_FORCE -> {
                        twoFactorChanged = true
                        // Both the enabled key and the force key write the same enabled field. If
                        // both changed, whichever key comes later in the list decides the value.
                        twoFactorAuthSettings = twoFactorAuthSettings!!.copy(enabled = twoFAForcedEnabled)
                    }
                    SettingKey.IAS_ENABLED -> {}
                    SettingKey.RECEIPT_AUTOPRINT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptAutoPrintEnabled = receiptAutoPrintEnabled)
                    }
                    SettingKey.IS_AVS_ALERT_ADDRESS_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(ignoreAvsAlertEnabled = ignoreAVSAlertEnabled)
                    }
                    SettingKey.TICKETS -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(ticketsEnabled = ticketsEnabled)
                    }
                    SettingKey.SIGN_AND_TIP_ON_PAPER_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(signAndTipOnPaperEnabled = signAndTipOnPaperEnabled)
                    }
                    SettingKey.IS_SIGN_AND_TIP_DEFAULT -> {}
                    SettingKey.MERCHANT_CONN_SDK_SETTING -> {}
                    SettingKey.CITI_PAY_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(citiPayEnabled = citiPayEnabled)
                    }
                    SettingKey.COLLATERAL_CALCULATOR_ENABLED -> {}
                    SettingKey.APPS_FLYER_KEY -> {}
                    SettingKey.APP_BRANDING -> {}
                    // The three funding flags are gathered into a single flag. Same day and
                    // instant funding are then always sent together after the loop, whichever of
                    // them changed.
                    SettingKey.IS_INSTANT_FUNDING_ENABLED -> instantFundingChanged = true
                    SettingKey.IS_SAME_DAY_FUNDING_ENABLED -> instantFundingChanged = true
                    SettingKey.IS_INSTANT_FUNDING_CARD_ENABLED -> instantFundingChanged = true
                    SettingKey.IS_EBT_SNAP_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(ebtSnapEnabled = ebtSnapEnabled)
                    }
                    SettingKey.IS_SECOND_SCREEN_COMPANY_LOGO_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(secondScreenCompanyLogoEnabled = secondScreenCompanyLogoEnabled)
                    }
                    SettingKey.IS_SECOND_SCREEN_CUSTOM_LOGO_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(secondScreenCustomLogoEnabled = secondScreenCustomLogoEnabled)
                    }
                    SettingKey.IS_PREFERRED_EDGE -> {
                        edgeChanged = true
                        edgeSettings = edgeSettings!!.copy(isPreferredEdge = isPreferredEdge)
                    }
                    SettingKey.PREFERRED_EDGE_HAS_PENDING_PRICING_CHANGE -> {}
                    SettingKey.PREFERRED_EDGE_CAN_SWITCH_PRICING_BACK -> {
                        edgeChanged = true
                        edgeSettings = edgeSettings!!.copy(canSwitchPricingBack = canSwitchPricingBack)
                    }
                    SettingKey.EDGE_SETTINGS -> {
                        edgeChanged = true
                        edgeSettings = edgeSettings!!.copy(hasPendingPricingChange = hasPendingPricingChange)
                    }
                    SettingKey.IS_INVOICE_DISABLED -> {
                        merchantChanged = true
                        // The key marks the invoice as disabled, while the server field marks it
                        // as shown, so the value is negated.
                        merchantSettings = merchantSettings!!.copy(showInvoiceEnabled = !showInvoiceEnabled)
                    }
                    SettingKey.IS_MANAGER_CAN_CREATE_INVOICE_AND_EDIT_INVENTORY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(managerCanCreateInvoiceAndEditInventory = managerCanCreateInvoiceAndEditInventory)
                    }
                    SettingKey.IS_MANAGER_CAN_ACCESS_REPORTS -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(managerCanAccessReports = managerCanAccessReports)
                    }
                    SettingKey.IS_SHOW_THIRD_PARTY_ID -> {}
                    SettingKey.IS_CUSTOMER_COPY_RECEIPT_ALWAYS_PRINT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(isCustomerCopyReceiptAlwaysPrint = isCustomerCopyReceiptAlwaysPrint)
                    }
                    SettingKey.IS_MANUAL_ENTRY_PRE_AUTH -> {}
                    SettingKey.IS_CUSTOMER_COPY_RECEIPT_ASK_EACH_TRANSACTION -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(isCustomerCopyReceiptAskEachTransaction = isCustomerCopyReceiptAskEachTransaction)
                    }
                    SettingKey.IS_CASH_PAYMENT_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(isCashPaymentEnabled = isCashPaymentEnabled)
                    }
                    SettingKey.IS_DISCOUNTED_CASH_DISPLAY_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(discountedCashDisplayEnabled = discountedCashDisplayEnabled)
                    }
                    SettingKey.ERROR_COUNT -> {}
                    SettingKey.WINDOW_IS_TO_RESET -> {}
                    SettingKey.KDS_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(kdsEnabled = kdsEnabled)
                    }
                    SettingKey.PRINT_TICKET_TAB_WITH_PRICE_ENABLED -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(printTicketTabWithPriceEnabled = printTicketTabWithPriceEnabled)
                    }
                    SettingKey.ALLOW_OVERRIDE_SOLD_BY -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(allowOverrideSoldBy = allowOverrideSoldBy)
                    }
                    SettingKey.PRINT_READER_SETTING -> {}
                    SettingKey.QUALITY_SCALE -> {}
                    SettingKey.TAX_PERCENT -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(taxPercent = taxPercent)
                    }
                    SettingKey.TAX_INVENTORY_ENABLED -> {}
                    SettingKey.TAX_EXPRESS_ITEM_ENABLED -> {}
                    SettingKey.TAX_INVENTORY_AUTO_ENABLED -> {}
                    SettingKey.VOID_REFUND_LIMIT -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(voidRefundLimit = voidRefundLimit)
                    }
                    SettingKey.TIP_ENABLE_ON_RECEIPT -> {}
                    // Tip behaviour and receipt option keys also force the full tip preset list to
                    // be resent, so that list stays consistent with these options.
                    SettingKey.TIP_AUTO_ENABLED -> tipPresetChanged = true
                    SettingKey.TIP_BILL_AMOUNT_ID -> tipPresetChanged = true
                    SettingKey.TIP_SPLIT_ENABLE -> tipPresetChanged = true
                    SettingKey.RECEIPT_ENABLE_NO_TIP -> tipPresetChanged = true
                    SettingKey.NO_HAND_HELD_SALES -> {}
                    SettingKey.NO_HAND_HELD_REGISTER -> {}
                    SettingKey.NO_HAND_HELD_MOBILE_ORDER -> {}
                    SettingKey.NO_HAND_HELD_BREAK_STOCK -> {}
                    SettingKey.NO_HAND_HELD_DETAILED -> {}
                    SettingKey.NO_HAND_HELD_COUPONS -> {}
                    SettingKey.PIN_TIMEOUT -> {
                        userChanged = true
                        // pinTimeout is narrowed with toInt, so any fractional part is dropped
                        // before it is sent.
                        userSettings = userSettings!!.copy(pinTimeout = pinTimeout.toInt())
                    }
                    SettingKey.FUNDING_CARD_ACCEPTED -> {}
                    SettingKey.EOD_SETTINGS -> {}
                    SettingKey.TEMPLATE_TYPE -> {}
                    SettingKey.CASH_DISCOUNT_FIXED_AMOUNT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountFixedAmount = cashDiscountFixedAmount)
                    }
                    SettingKey.CASH_DISCOUNT_FLOOR_AMOUNT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountFloorAmount = cashDiscountFloorAmount)
                    }
                    SettingKey.CASH_DISCOUNT_AMOUNT_BY_PERCENT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashDiscountAmountByPercent = cashDiscountAmountByPercent)
                    }
                    SettingKey.CASHIER_VOID_LIMIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierVoidLimit = cashierVoidLimit)
                    }
                    SettingKey.CASHIER_REFUND_LIMIT -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(cashierRefundLimit = cashierRefundLimit)
                    }
                    SettingKey.RECEIPT_OPTIONS -> tipPresetChanged = true
                    SettingKey.IS_RECEIPT_OPTIONS_SCREEN_DEFAULT -> {
                        userChanged = true
                        userSettings = userSettings!!.copy(receiptOptionsDefault = isReceiptOptionsScreenDefault)
                    }
                    SettingKey.RECEIPT_OPTION_TIP_PER_TRANS -> tipPresetChanged = true
                    SettingKey.RECEIPT_OPTION_ID_VERIFY -> tipPresetChanged = true
                    SettingKey.RECEIPT_OPTION_REWARDS -> tipPresetChanged = true
                    SettingKey.IS_REWARDS_ENABLED -> {}
                    SettingKey.REWARDS_LIST -> {}
                    SettingKey.REWARDS_SELECTED_ID -> {}
                    SettingKey.LEUKO_MDC_SCALE_SETTING -> {}
                    SettingKey.EMAILS_TO_BCC -> {
                        merchantChanged = true
                        // Empty addresses are removed from the list. For example, a list of "a@x",
                        // "" and "b@x" is sent as "a@x" and "b@x".
                        merchantSettings = merchantSettings!!.copy(emailsToBcc = listOf(*emailsToBcc.filter { it.isNotEmpty() }.toTypedArray()))
                    }
                    SettingKey.MAX_TIP_PERCENT -> {}
                    SettingKey.IS_TICKET_TAB_WITH_PRICE_ENABLED -> {}
                    SettingKey.KERNEL_MOBILE_PAY -> {}
                    SettingKey.TWO_FACTOR_AUTHENTICATION_MOBILE -> {
                        twoFactorChanged = true
                        twoFactorAuthSettings = twoFactorAuthSettings!!.copy(twoFAMobile = twoFAMobile)
                    }
                    SettingKey.AUTO_FILL_HEADQUARTER_TO_ADMIN -> {}
                }
            }

            // Clearing happens inside the lock, right after the snapshot is processed, so each key
            // is sent at most once.
            _changedSettings.clear()
        }

        // The presets are sent as ordinal values of the type enum, which means the order of that
        // enum's constants is part of the wire format. Reordering the constants would change the
        // values sent.
        if (tipPresetChanged) {
            userSettings = userSettings!!.copy(
                tipPresets = mutableListOf(
                    TipPresetDataModel(tipPreset1, tipPreset1Type.ordinal, tipPreset1Enabled),
                    TipPresetDataModel(tipPreset2, tipPreset2Type.ordinal, tipPreset2Enabled),
                    TipPresetDataModel(tipPreset3, tipPreset3Type.ordinal, tipPreset3Enabled)
                )
            )
            // A tip preset change travels inside userSettings, so the user section has to be
            // marked as changed too.
            userChanged = true
        }

        var addressChanged = false
        var receiptInfoData = StreetAddressDataModel()

        // The funding section is only emitted when one of the funding enable flags changed.
        if (instantFundingChanged) {
            eodChanged = true
            eodSettings = eodSettings!!.copy(
                isSameDayFundingEnabled = isSameDayFundingEnabled,
                instantFundingEnabled = isInstantFundingEnabled)
        }

        // Receipt info is tracked in a separate change list owned by ReceiptInfoApi. Its changes
        // are merged into the merchant section of the same payload.
        if (receiptInfoApi.changedList.isNotEmpty()) {
            receiptInfoApi.changedList.forEach {
                when(it) {
                    ReceiptInfoKey.DISCLAIMER -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(disclaimer = receiptInfoApi.disclaimer)
                    }
                    ReceiptInfoKey.NAME -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptMerchantName = receiptInfoApi.receiptMerchantName)
                    }
                    ReceiptInfoKey.ADDRESS1 -> {
                        // The address parts are collected into a single street address model.
                        // Parts that did not change stay at their defaults, and the model is
                        // attached only once, after the loop.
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
                        receiptInfoData = receiptInfoData.copy(zip = receiptInfoApi.receiptZip)
                    }
                    ReceiptInfoKey.COUNTRY -> {}
                    ReceiptInfoKey.ADDRESS2 -> {}
                    ReceiptInfoKey.MESSAGE -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptCustomMessage = receiptInfoApi.receiptCustomMessage)
                    }
                    ReceiptInfoKey.SHOW_MAP -> {}
                    ReceiptInfoKey.PHONE -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptPhone = receiptInfoApi.receiptPhone)
                    }
                    ReceiptInfoKey.FAX -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(receiptFax = receiptInfoApi.receiptFax)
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
                        // The social media user names are trimmed, so values that differ only by
                        // surrounding whitespace are sent the same way.
                        merchantSettings = merchantSettings!!.copy(twitterUserName = receiptInfoApi.twitterUserName.trim())
                    }
                    ReceiptInfoKey.FACEBOOK -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(facebookUserName = receiptInfoApi.fbUserName.trim())
                    }
                    ReceiptInfoKey.YELP -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(yelpUserName = receiptInfoApi.yelpUserName.trim())
                    }
                    ReceiptInfoKey.INSTAGRAM -> {
                        merchantChanged = true
                        merchantSettings = merchantSettings!!.copy(instagramUserName = receiptInfoApi.instaUserName.trim())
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
                        merchantSettings = merchantSettings!!.copy(merchantLogo = receiptInfoApi.receiptMerchantLogo.let {
                            // A null logo is sent as an empty string, and a file URI is decoded
                            // and sent as Base64 text. Any other non-null value is sent as null.
                            // If the file cannot be decoded, decodeFile returns null and the field
                            // is null as well.
                            when {
                                it == null -> {
                                    ""
                                }
                                it.startsWith("file://") -> {
                                    BitmapFactory.decodeFile(it.replace("file://", ""), null)?.maxWidth(200)?.toBase64String()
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
                                // Unlike the receipt logo, the second screen logo is encoded at
                                // its full size, with no width limit.
                                it.startsWith("file://") -> {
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
            // The street address is only attached when at least one of its parts changed.
            if (addressChanged) {
                merchantChanged = true
                merchantSettings = merchantSettings!!.copy(streetAddress = receiptInfoData)
            }
        }
        // The receipt change list is cleared outside any lock and even when it was already empty.
        // Unlike the settings list, it is not read and cleared under a single lock.
        receiptInfoApi.changedList.clear()

        // The changed printers are cleared here as well, even though no printer data is written
        // into this payload.
        get<PrinterDataApi>().clearChangedPrinters()
        var data = ""

        // When no section changed, the result is an empty string and not a JSON object.
        if (userChanged || merchantChanged || eodChanged || tipPresetChanged || twoFactorChanged || edgeChanged) {
            val settingsAdapter = moshi.adapter(DeltaSyncDataModel::class.java)

            // Sections that did not change are passed as null, so the output lists only the
            // sections that actually changed.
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
}
