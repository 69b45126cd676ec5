/*
 * Picks the active server and hands out the endpoint strings used to build requests against it.
 * Most methods return a relative template with brace placeholders. The caller fills the
 * placeholders and joins the result to the base from getStoreFrontUri, getStoreFrontUriV4 or
 * getPAApiForProxyUri. Those bases read the current ServerScope on each call, so they follow
 * restoreLastUsedServer without being cached. A few methods (getPreauthSaleEndpoint,
 * getUpdateMerchantCustomerUrl, the app update and web page methods) return complete URLs with
 * their values already inserted.
 */
package com.jalrorex.api

import android.content.Context
import androidx.preference.PreferenceManager
import com.jalrorex.data.network.retrofit.ServerScope
import com.jalrorex.data.network.retrofit.createServerScope
import com.jalrorex.data.network.retrofit.currentServerScope
import com.jalrorex.data.network.retrofit.switchServerScope
import com.jalrorex.data.util.SettingsConstants
import com.jalrorex.domain.common.ServerTypes

/**
 * Holds the server choice and the legacy endpoint templates that HttpHelper2 callers put after
 * [getStoreFrontUri], [getStoreFrontUriV4] or [getPAApiForProxyUri]. The base URIs follow the
 * current [ServerScope], so the settings that move its hosts ([ServerScope.STOREFRONT_URL_PROPERTY],
 * [ServerScope.PROXY_URL_PROPERTY]) move these calls too. Placeholders in braces are filled in by
 * the callers.
 */
object Vault {

    /**
     * Ends in '/', so the web page paths below carry no leading slash.
     */
    private const val WEB_BASE = "https://www.pay-platform.example/"
    /**
     * User and merchant keys for test drive share the same fixed value.
     */
    private const val TEST_DRIVE_USER_PK = 1L
    private const val TEST_DRIVE_MERCHANT_PK = 1L
    private const val TEST_DRIVE_USER_NAME = "testdrive@pay-platform.example"
    private const val TEST_DRIVE_PASSWORD = "testdrive"

    // ----- Server choice -----

    /**
     * Selects the server saved under [SettingsConstants.LAST_USED_SERVER] (the debug server
     * spinner writes it), or [defaultServer] when none or an unknown name is saved, and switches
     * the Retrofit scope to it.
     */
    @JvmStatic
    fun restoreLastUsedServer(context: Context, defaultServer: ServerTypes) {
        // The default argument means an empty store still yields a name to look up, namely
        // defaultServer's own.
        val saved = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(SettingsConstants.LAST_USED_SERVER, defaultServer.toString())
        // A name that serverTypeForName cannot match gives null and falls back to defaultServer. A
        // stored null does the same.
        val server = saved?.let { ServerTypes.serverTypeForName(it) } ?: defaultServer
        // The scope is rebuilt only when the server actually changes, so restoring the server that
        // is already active keeps the existing scope.
        if (currentServerScope.serverType != server) {
            switchServerScope(server.createServerScope())
        }
    }

    /**
     * Reads the shared scope on each call, so a caller that stores the result misses later
     * switches.
     */
    @JvmStatic
    fun getCurrentServer(): ServerScope = currentServerScope

    @JvmStatic
    fun getServer(): ServerTypes = currentServerScope.serverType

    @JvmStatic
    fun isProd(): Boolean = getServer() == ServerTypes.PROD

    @JvmStatic
    fun isPilot(): Boolean = getServer() == ServerTypes.PILOT

    /**
     * Counts four development types. Any other type, including ones not tested here, is not dev.
     */
    @JvmStatic
    fun isDev(): Boolean = getServer() in setOf(ServerTypes.DEV, ServerTypes.DEV2, ServerTypes.DEV3, ServerTypes.DEV4)

    /** Production reader keys on every server except the development ones. */
    @JvmStatic
    fun useProductionKey(): Boolean = !isDev()

    // ----- Base URIs -----

    /** Legacy storefront (v2) base, ending in '/'. */
    @JvmStatic
    fun getStoreFrontUri(): String = currentServerScope.baseUrlV2 + "/"

    /** Storefront v4 base, ending in '/'. */
    @JvmStatic
    fun getStoreFrontUriV4(): String = currentServerScope.baseUrlV4 + "/"

    /** Proxy base, ending in '/'. */
    @JvmStatic
    fun getPAApiForProxyUri(): String = currentServerScope.baseProxyUrl + "/"

    // ----- Test drive -----

    @JvmStatic
    fun getTestDriveUserPk(): Long = TEST_DRIVE_USER_PK

    /**
     * Same value as the test drive user key.
     */
    @JvmStatic
    fun getTestDriveMerchantPk(): Long = TEST_DRIVE_MERCHANT_PK

    /**
     * Returned as stored, with no lookup per server.
     */
    @JvmStatic
    fun getTestDriveUserName(): String = TEST_DRIVE_USER_NAME

    @JvmStatic
    fun getTestDrivePassword(): String = TEST_DRIVE_PASSWORD

    // ----- Login, tokens, terms, two-factor (storefront) -----

    /** v4; TokenInterceptor and HttpHelper2 recognise the token request by this path. */
    @JvmStatic
    fun getJWTFetchTokenUrl(): String = "token/fetch"

    /**
     * Relative template with no placeholders.
     */
    @JvmStatic
    fun getJWTDualAuth(): String = "token/dual-auth"

    /** NABInfoInterceptor and TokenInterceptor recognise the login request by "mobile/login". */
    @JvmStatic
    fun getLoginUrl(): String = "users/mobile/login?by_pass_token={by_pass_token}"

    /**
     * Same path and by_pass_token as getLoginUrl, with two more query placeholders. It still
     * contains "mobile/login", so the interceptors match it in the same way.
     */
    @JvmStatic
    fun getLoginUrlWithLoc(): String = "users/mobile/login?by_pass_token={by_pass_token}&lat={lat}&long={long}"

    /**
     * Carries a query, so extra parameters must start with '&'.
     */
    @JvmStatic
    fun getMerchantAccountsUrl(): String = "users/{id}/merchant-accounts?app_version={version}"

    @JvmStatic
    fun getMerchantAddressUrl(): String = "merchant-accounts/{id}/address"

    @JvmStatic
    fun getTCResultUrl(): String = "merchant-accounts/{id}/terms-and-conditions"

    /**
     * The braces hold both choices. The caller must replace the whole token with one value.
     */
    @JvmStatic
    fun getSubmitTCResultUrl(): String = "merchant-accounts/{id}/terms-and-conditions/{tcid}/accept?app={pa|ps}"

    /**
     * Needs two different ids, the user and the merchant account.
     */
    @JvmStatic
    fun getSetup2FAUrl(): String = "users/{userid}/merchant-accounts/{merchantid}/two-factor"

    @JvmStatic
    fun getRequestTokenUrl(): String = "users/{userid}/two-factor/token"

    /** Ends in a query: LoginApi appends "&rememberThisDevice=true&deviceName=..." to it. */
    @JvmStatic
    fun getValidateTokenUrl(): String = "users/{userid}/two-factor/token/{token}?"

    /**
     * The phone number goes into the path, so the caller must make it path-safe.
     */
    @JvmStatic
    fun getRequestPhoneUrl(): String = "users/{userid}/two-factor/phone/{phone}"

    @JvmStatic
    fun getValidatePhoneUrl(): String = "users/{userid}/two-factor/phone/{phone}/token/{token}"

    // ----- Settings, notices, feedback (storefront) -----

    @JvmStatic
    fun getSettingsUrl(): String = "merchant-accounts/{id}/settings"

    /**
     * Location travels as query placeholders, like the login with location.
     */
    @JvmStatic
    fun getGeoTaxUrl(): String = "merchant-accounts/{mea_pk}/geotax?lat={lat}&long={long}"

    @JvmStatic
    fun getSFMacAddressUrl(): String = "users/{id}/notices"

    @JvmStatic
    fun getFeedbackUrl(): String = "merchant-accounts/{id}/feedback"

    /**
     * Width and height are query placeholders that the caller fills.
     */
    @JvmStatic
    fun getMerchantLogoImageUrl(): String = "merchant-accounts/{id}/logo?width={width}&height={height}"

    /**
     * Same shape as the logo template, scoped to one sale item.
     */
    @JvmStatic
    fun getSaleItemImageUrl(): String =
        "merchant-accounts/{id}/sales-items/{sale_item_id}/image?width={width}&height={height}"

    /**
     * The placeholder name uses a hyphen where others use an underscore, so it must be matched
     * exactly.
     */
    @JvmStatic
    fun getOTAUrl(): String = "merchant-accounts/{mea_pk}/reader-firmware?app_source={app-source}"

    // ----- Receipts and sales (storefront) -----

    @JvmStatic
    fun getReceiptUrl(): String = "merchant-accounts/{id}/sales-transaction-receipts"

    /**
     * Uses {mea_pk} for the merchant and {id} for the receipt, while getReceiptUrl uses {id} for
     * the merchant.
     */
    @JvmStatic
    fun getUpdateReceiptUrl(): String = "merchant-accounts/{mea_pk}/sales-transaction-receipts/{id}"

    @JvmStatic
    fun getReceiptInvoiceUrl(): String = "merchant-accounts/{mea_pk}/sales-transaction-receipts/{pk}/invoice"

    @JvmStatic
    fun getSalesTransReceiptAndSaleUrl(): String =
        "merchant-accounts/{id}/sales-transaction-receipts-and-sales?mea_pk={mea_pk}"

    /**
     * Both the merchant and the receipt key are needed here.
     */
    @JvmStatic
    fun getReceiptCashSaleUrl(): String = "merchant-accounts/{mea_pk}/sales-transaction-receipts/{pk}/cash-sales"

    /**
     * Has no merchant segment and is keyed only by the receipt.
     */
    @JvmStatic
    fun getReceiptCreditCardSaleUrl(): String = "sales-transaction-receipts/{id}/credit-card-sales"

    /** Full URL. */
    @JvmStatic
    fun getPreauthSaleEndpoint(merchantPk: String, receiptPk: String): String =
        getStoreFrontUri() + "merchant-accounts/$merchantPk/sales-transaction-receipts/$receiptPk/payment-preauthorizations"

    /**
     * The sale templates below start with the merchant key {mea_pk} and then the record key {pk}.
     */
    @JvmStatic
    fun getCashSaleUrl(): String = "merchant-accounts/{mea_pk}/cash-sales/{pk}"

    @JvmStatic
    fun getCreditCardSaleUrl(): String = "merchant-accounts/{mea_pk}/credit-card-sales/{pk}"

    @JvmStatic
    fun getCreditCardSaleCancelUrl(): String = "merchant-accounts/{mea_pk}/credit-card-sales/{pk}/void"

    @JvmStatic
    fun getCreditCardSaleRefundUrl(): String = "merchant-accounts/{mea_pk}/credit-card-sales/{pk}/refunds"

    @JvmStatic
    fun getCreditCardTipUrl(): String = "merchant-accounts/{mea_pk}/credit-card-sales/{pk}/tip"

    @JvmStatic
    fun getCreditCardBatchTipUrl(): String = "merchant-accounts/{mea_pk}/credit-card-sales/tips"

    /**
     * Like getReceiptCreditCardSaleUrl, it has no merchant segment.
     */
    @JvmStatic
    fun getCreditCardReverseUrl(): String = "credit-card-sales/{pk}/reversal"

    @JvmStatic
    fun getCreditCardRefundUrl(): String = "merchant-accounts/{mea_pk}/credit-card-refunds/{pk}"

    @JvmStatic
    fun getCashSaleRefundUrl(): String = "merchant-accounts/{mea_pk}/cash-sales/{pk}/refunds"

    @JvmStatic
    fun getCashRefundUrl(): String = "merchant-accounts/{mea_pk}/cash-refunds/{pk}"

    /**
     * Same merchant and record placeholders as the sale templates.
     */
    @JvmStatic
    fun getVoidTransactionUrl(): String = "merchant-accounts/{mea_pk}/voids/{pk}"

    @JvmStatic
    fun getPreauthUrl(): String = "merchant-accounts/{mea_pk}/payment-preauthorizations/{pk}"

    @JvmStatic
    fun getPreauthCompleteUrl(): String = "merchant-accounts/{mea_pk}/payment-preauthorizations/{pk}/complete"

    @JvmStatic
    fun getPreauthAdjustUrl(): String = "merchant-accounts/{mea_pk}/payment-preauthorizations/{pk}/adjust"

    @JvmStatic
    fun getPreauthVoidUrl(): String = "merchant-accounts/{mea_pk}/payment-preauthorizations/{pk}/void"

    /**
     * Unlike the templates around it, the values are inserted right away. It stays relative, so a
     * base must still go in front.
     */
    @JvmStatic
    fun getPreAuthSaleRefundUrl(merchantPk: String, preAuthPk: String): String =
        "merchant-accounts/$merchantPk/payment-preauthorizations/$preAuthPk/refunds"

    /**
     * These templates use {account} for the merchant.
     */
    @JvmStatic
    fun getCitiSaleUrl(): String = "merchant-accounts/{account}/citi/sales"

    @JvmStatic
    fun getCitiAccountBalanceUrl(): String = "merchant-accounts/{account}/citi/balance"

    @JvmStatic
    fun getLookUpCitiAccountUrl(): String = "merchant-accounts/{account}/citi/lookup"

    @JvmStatic
    fun getCitiPlansUrl(): String = "merchant-accounts/{account}/citi/plans"

    /**
     * Uses {merchant} for the merchant account.
     */
    @JvmStatic
    fun getInstantFundingDepositUrl(): String = "merchant-accounts/{merchant}/instant-funding/deposits"

    // ----- Transactions (storefront) -----

    /** Carries a query, since callers append "&..." parameters. */
    @JvmStatic
    fun getTransactionSummaryUrl(): String = "merchant-accounts/{id}/transactions?limit=50"

    /**
     * Two keys, merchant and receipt.
     */
    @JvmStatic
    fun getTransactionDetailsUrl(): String = "merchant-accounts/{mea_pk}/sales-transaction-receipts/{id}/details"

    // ----- Recurring payments (storefront v4) -----

    @JvmStatic
    fun getRecurringPaymentDetailsUrl(): String = "users/{user}/merchant-accounts/{merchant}/recurring-payments/{id}"

    /**
     * Same string as getRecurringPaymentDetailsUrl. Changing one leaves the other as it is.
     */
    @JvmStatic
    fun getUpdateRecurringPaymentUrl(): String = "users/{user}/merchant-accounts/{merchant}/recurring-payments/{id}"

    @JvmStatic
    fun getDeactivateRecurringPaymentUrl(): String =
        "users/{user}/merchant-accounts/{merchant}/recurring-payments/{id}/deactivate?is_external_notification={is_external_notification}"

    // ----- Customers (storefront) -----

    /** Carries a query, since callers append "&..." parameters. */
    @JvmStatic
    fun getCustomersUrl(): String = "merchant-accounts/{id}/customers?limit=50"

    /**
     * Same path as getCustomersUrl without its limit query.
     */
    @JvmStatic
    fun getCreateMerchantCustomerUrl(): String = "merchant-accounts/{id}/customers"

    /**
     * Key of one customer under one merchant.
     */
    @JvmStatic
    fun getDeleteCustomersUrl(): String = "merchant-accounts/{mea_pk}/customers/{id}"

    /** Full URL of one customer, a PayAnywhere customer or a merchant's own customer. */
    @JvmStatic
    fun getUpdateMerchantCustomerUrl(merchantPk: Long, customerId: Long, isPayAnywhereCustomer: Boolean): String =
        getStoreFrontUri() + "merchant-accounts/$merchantPk/" +
            (if (isPayAnywhereCustomer) "pa-customers/" else "customers/") + customerId

    // ----- Inventory (storefront) -----

    @JvmStatic
    fun getSaleItemsUrl(): String = "merchant-accounts/{id}/sales-items"

    /**
     * getSaleItemImageUrl extends this path.
     */
    @JvmStatic
    fun getSaleItemUrl(): String = "merchant-accounts/{id}/sales-items/{sale_item_id}"

    /**
     * There is no collection template for categories here, only this one for a single category.
     */
    @JvmStatic
    fun getCategoryUrl(): String = "merchant-accounts/{id}/categories/{category_id}"

    @JvmStatic
    fun getDiscountsUrl(): String = "merchant-accounts/{id}/discounts"

    @JvmStatic
    fun getDiscountUrl(): String = "merchant-accounts/{id}/discounts/{discount_id}"

    /**
     * Not scoped to a merchant account.
     */
    @JvmStatic
    fun getBarcodeLookUpUrl(): String = "barcodes/{barcode}"

    // ----- Item options and identifiers (storefront) -----

    @JvmStatic
    fun getCreateItemOptionSetUrl(): String = "merchant-accounts/{id}/option-sets"

    /**
     * {mea_pk} is the merchant and {id} the option set.
     */
    @JvmStatic
    fun getUpdateItemOptionSetUrl(): String = "merchant-accounts/{mea_pk}/option-sets/{id}"

    @JvmStatic
    fun getCreateItemOptionUrl(): String = "merchant-accounts/{id}/options"

    @JvmStatic
    fun getUpdateItemOptionUrl(): String = "merchant-accounts/{mea_pk}/options/{id}"

    /**
     * These templates use {merchant} and {set}.
     */
    @JvmStatic
    fun getCreateIdentifierSetsUrl(): String = "merchant-accounts/{merchant}/identifiers/sets"

    @JvmStatic
    fun getUpdateIdentifierSetsUrl(): String = "merchant-accounts/{merchant}/identifiers/sets/{set}"

    /**
     * Same string as getUpdateIdentifierSetsUrl.
     */
    @JvmStatic
    fun getDeleteIdentifierSetsUrl(): String = "merchant-accounts/{merchant}/identifiers/sets/{set}"

    @JvmStatic
    fun getCreateIdentifierUrl(): String = "merchant-accounts/{merchant}/identifiers/sets/{set}/identifiers"

    @JvmStatic
    fun getDeleteIdentifierUrl(): String = "merchant-accounts/{merchant}/identifiers/{id}"

    // ----- Tickets (storefront) -----

    @JvmStatic
    fun getAllTicketsUrl(): String = "merchant-accounts/{account}/tickets"

    /**
     * The {index} query placeholder selects the next page of the same list.
     */
    @JvmStatic
    fun getMoreTicketsUrl(): String = "merchant-accounts/{account}/tickets?index={index}"

    /**
     * Single ticket under a merchant.
     */
    @JvmStatic
    fun getDeleteTicketUrl(): String = "merchant-accounts/{mea_pk}/tickets/{id}"

    // ----- Proxy -----

    @JvmStatic
    fun getProxyCreateSessionUrl(): String = "sessions/create"

    /**
     * Relative, with no placeholders, like the other session paths.
     */
    @JvmStatic
    fun getProxyRefreshSessionUrl(): String = "sessions/refresh"

    @JvmStatic
    fun getProxyLogoutSessionUrl(): String = "sessions/logout"

    /**
     * Proxy paths say "accounts" rather than "merchant-accounts".
     */
    @JvmStatic
    fun getBatchCloseUrl(): String = "accounts/{id}/batches/close"

    /**
     * The device id is a placeholder here, whereas the automatic variant has it appended.
     */
    @JvmStatic
    fun getManualCloseLastClosedBatchesUrl(): String = "accounts/{id}/batches?type=manual&device_id={device_id}"

    /** Carries a query, since callers append "&deviceId=...". */
    @JvmStatic
    fun getAutoCloseLastClosedBatchesUrl(): String = "accounts/{id}/batches?type=auto"

    /**
     * Same query shape as the manual template with a different type value.
     */
    @JvmStatic
    fun getManualOnlyClosedAllBatchesUrl(): String = "accounts/{id}/batches?type=manual-only&device_id={device_id}"

    @JvmStatic
    fun getAchTransactionUrlV4(): String = "accounts/{mea_id}/ach/transactions"

    @JvmStatic
    fun getCloudMessagingDevicesUrlV4(): String = "accounts/{mea_id}/employees/{user_id}/devices"

    /**
     * Device-scoped under an account.
     */
    @JvmStatic
    fun getHeartBeatUrlV4(): String = "accounts/{mea_id}/devices/{device_id}/heartbeat"

    /** HttpHelper2 gives requests whose URL contains this a longer timeout. */
    @JvmStatic
    fun getLavaMembershipUrlKeyword(): String = "/membership/"

    /**
     * Joined, this contains "/membership/", so it gets the longer timeout.
     */
    @JvmStatic
    fun getLavaMembershipProfileUrl(): String = "accounts/{mea_id}/membership/profiles/{qr_id}"

    @JvmStatic
    fun getLavaMembershipCouponUrl(): String = "accounts/{mea_id}/membership/coupons"

    // ----- App updates (full URLs) -----

    @JvmStatic
    fun getPAAppUpdateCheckUrl(versionCheckType: String): String = getStoreFrontUri() + "app-versions/$versionCheckType"

    /**
     * apkName is inserted as given, not encoded.
     */
    @JvmStatic
    fun getPayAnywhereDownloadUrl(apkName: String): String = getStoreFrontUri() + "app-downloads/$apkName"

    // ----- Web pages opened in a browser (full URLs) -----

    @JvmStatic
    fun getSignUpUrl(): String = WEB_BASE + "signup"

    @JvmStatic
    fun getPortalAccountURL(): String = WEB_BASE + "account"

    @JvmStatic
    fun getFAQUrl(): String = WEB_BASE + "faq"

    @JvmStatic
    fun getVideosUrl(): String = WEB_BASE + "videos"

    @JvmStatic
    fun getPrivacyUrl(): String = WEB_BASE + "privacy"

    /**
     * All the web page methods join fixed paths to WEB_BASE and use no server scope, so they do
     * not change with the server choice.
     */
    @JvmStatic
    fun getPaymentsHubPrivacyPolicyUrl(): String = WEB_BASE + "payments-hub/privacy"

    @JvmStatic
    fun getSmsTermsAndConditionUrl(): String = WEB_BASE + "sms-terms"

    /**
     * The if-expression is the right-hand operand of the +. A true flag gives WEB_BASE +
     * "legal/terminal-terms" and a false one gives WEB_BASE + "legal/terms".
     */
    @JvmStatic
    fun getUserAcceptanceLegalUrl(isPaxTerminal: Boolean): String =
        WEB_BASE + if (isPaxTerminal) "legal/terminal-terms" else "legal/terms"

    @JvmStatic
    fun getPayAnywhereHelpUrl(): String = WEB_BASE + "help"

    @JvmStatic
    fun getCashDiscountingSignagePdfUrl(): String = WEB_BASE + "cash-discounting/signage.pdf"

    @JvmStatic
    fun getBluetoothCardReaderVideoTutorialUrl(): String = WEB_BASE + "videos/bluetooth-card-reader"
}
