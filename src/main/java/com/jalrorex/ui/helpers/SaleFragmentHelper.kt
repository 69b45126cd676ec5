/*
 * Holds the state of the sale in progress and forwards every IPAOfflineSaleHelper call to a
 * PAOfflineSaleHelper it owns. That helper gets this object as its response callback at
 * construction. The response handlers keep the flags in step. A received response is stored and
 * ends processing, approval clears the declined and referral flags, and a decline or referral sets
 * its own flag. A finished batch also ends processing, while duplicate and other response codes
 * leave the state unchanged.
 */
package com.jalrorex.ui.helpers

import androidx.fragment.app.Fragment
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.paengine.interfaces.IPACoreActivity
import com.jalrorex.paengine.interfaces.ISaleFragmentHelper
import com.jalrorex.paengine.sale.interfaces.IPAOfflineSaleHelper
import com.jalrorex.paengine.sale.services.PAOfflineSaleHelper

/**
 * The helper of the sale fragments: their payments and offline batches run through a
 * [PAOfflineSaleHelper] that reports each response back here, and it keeps the state of the sale
 * in progress (card, receipt, the last response and its flags).
 */
open class SaleFragmentHelper private constructor(
    fragment: Fragment,
    private val offlineSaleHelper: PAOfflineSaleHelper,
) : FragmentHelper(fragment), ISaleFragmentHelper, IPAOfflineSaleHelper by offlineSaleHelper {

    /**
     * The public constructor makes a fresh delegate, built with null, so each helper owns its own.
     */
    constructor(fragment: Fragment) : this(fragment, PAOfflineSaleHelper(null))

    /**
     * Holds the last response, set either by the response callback or directly through
     * setTransactionResponse; getReceipt and getCreditCard read it.
     */
    private var transactionResponse: TransactionResponse? = null
    private var paymentProcessing = false
    /**
     * These flags can be read from outside but are written only through the interface setters and
     * the response handlers.
     */
    var isOfflineTransaction = false
        private set
    var isReferralResponse = false
        private set
    var isReversalTransaction = false
        private set
    var isTransactionDeclined = false
        private set

    init {
        // The delegate is given this object in init, so responses it reports come back to the
        // handlers below.
        offlineSaleHelper.transactionResponseCallback = this
    }

    /** The host activity runs the payments; its sale service is the one they use. */
    override fun setPACoreActivity(coreActivity: IPACoreActivity?) {
        // Besides storing the activity, a PACoreActivity also hands its saleService to the
        // delegate; any other implementation leaves the delegate's sale service as it was.
        offlineSaleHelper.paCoreActivity = coreActivity
        (coreActivity as? PACoreActivity)?.let { offlineSaleHelper.saleService = it.saleService }
    }

    /**
     * A stored offline sale's card takes precedence, and only without one does the last response's
     * card count.
     */
    override fun getCreditCard(): CreditCard? =
        offlineSaleHelper.dbOfflineCreditSaleTransaction?.creditCard ?: transactionResponse?.creditCard

    override fun getReceipt(): Receipt? = transactionResponse?.transactionReceipt

    override fun isPaymentProcessing(): Boolean = paymentProcessing

    override fun setPaymentProcessing(paymentProcessing: Boolean) {
        this.paymentProcessing = paymentProcessing
    }

    override fun setIsOfflineTransaction(isOfflineTransaction: Boolean) {
        this.isOfflineTransaction = isOfflineTransaction
    }

    override fun setIsReferralResponse(referralResponse: Boolean) {
        isReferralResponse = referralResponse
    }

    override fun setIsReversalTransaction(isReversalTransaction: Boolean) {
        this.isReversalTransaction = isReversalTransaction
    }

    override fun setIsTransactionDeclined(isTransactionDeclined: Boolean) {
        this.isTransactionDeclined = isTransactionDeclined
    }

    override fun setTransactionResponse(transactionResponse: TransactionResponse?) {
        this.transactionResponse = transactionResponse
    }

    /**
     * Any received response ends processing, whatever its code; the approve, decline and referral
     * handlers then set the flags.
     */
    override fun handleTransactionResponseReceived(response: TransactionResponse) {
        transactionResponse = response
        paymentProcessing = false
    }

    override fun handleTransactionApproved() {
        // Approval resets both flags, so a decline or referral from an earlier attempt does not
        // carry over.
        isTransactionDeclined = false
        isReferralResponse = false
    }

    override fun handleTransactionDeclined() {
        isTransactionDeclined = true
    }

    override fun handleTransactionDuplicate() {}

    override fun handleTransactionReferral() {
        isReferralResponse = true
    }

    override fun handleOtherTransactionResponseCode(errorCode: TransactionResponse.ResponseCode?) {}

    /**
     * A finished offline batch also ends processing, even without a transaction response.
     */
    override fun onBatchProcessComplete() {
        paymentProcessing = false
    }
}
