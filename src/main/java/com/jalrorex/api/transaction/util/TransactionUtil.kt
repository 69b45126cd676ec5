/*
 * Decides whether a transaction, response or response code counts as approved, and builds offline
 * cash and card transactions from a receipt. The approval checks nest: the three-argument check
 * calls the per-type checks, and the response check calls the response-code check, where Approved
 * and AvsCheckFailed both count. The offline builders create ReceiptCashTransaction or
 * ReceiptCreditCardTransaction objects from the receipt totals. The card builder also applies any
 * card details passed in a Bundle under the EXTRA_ keys. prepareReceiptAsOffline marks the receipt
 * offline and clears its unpaid amount in place.
 */
package com.jalrorex.api.transaction.util

import android.os.Bundle

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.TransactionResponse.ResponseCode
import com.jalrorex.api.Util
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.toCreditCardNetwork
import com.jalrorex.domain.payments.toInputType

object TransactionUtil {
    /**
     * Bundle keys read by the Bundle-based prepareCreditTransactionAsOffline; EXTRA_PAY_MODE is
     * not read there.
     */
    const val EXTRA_PAY_MODE = "payMode"
    const val EXTRA_LAST4 = "last4"
    const val EXTRA_RAWNAME = "rawName"
    const val EXTRA_NETWORK = "network"
    const val EXTRA_INPUT_TYPE = "inputType"

    /**
     * Check if transaction was already approved
     */
    @JvmStatic
    fun isTransactionApproved(transaction: ReceiptTransaction?, response: TransactionResponse?, responseCode: ResponseCode?): Boolean {
        // The sources are tried in order and the first approved one wins; if all three are null
        // the result is false.
        return isTransactionApproved(transaction) || isTransactionApproved(response) || isTransactionApproved(responseCode)
    }

    /**
     * Check if we can treat transaction as approved
     */
    @JvmStatic
    fun isTransactionApprovedOrHostError(responseCode: ResponseCode?): Boolean {
        // True for Approved, AvsCheckFailed or HostError; any other code or null gives false.
        return isTransactionApproved(responseCode) || isTransactionHostError(responseCode)
    }

    /**
     * Check if the response code is a Host Error
     */
    @JvmStatic
    fun isTransactionHostError(responseCode: ResponseCode?): Boolean {
        // A null code never equals HostError, so null gives false.
        return responseCode == ResponseCode.HostError
    }

    /**
     * Check if the transaction is approved
     */
    @JvmStatic
    fun isTransactionApproved(transaction: ReceiptTransaction?): Boolean {
        return transaction != null && transaction.isApproved
    }

    /**
     * Check if the response carries an approved response code
     */
    @JvmStatic
    fun isTransactionApproved(transactionResponse: TransactionResponse?): Boolean {
        return transactionResponse != null && isTransactionApproved(transactionResponse.responseCode)
    }

    /**
     * Approved and AVS check failed codes count as approved
     */
    @JvmStatic
    fun isTransactionApproved(responseCode: ResponseCode?): Boolean {
        return (responseCode != null) && (responseCode == ResponseCode.Approved || responseCode == ResponseCode.AvsCheckFailed)
    }

    /**
     * Convenience method to prepare offline [com.jalrorex.api.model.ReceiptCashTransaction]
     *
     * @return [com.jalrorex.api.model.ReceiptCashTransaction] transaction
     */
    @JvmStatic
    fun prepareCashTransactionAsOffline(pk: Long, receipt: Receipt): ReceiptTransaction {
        val transaction = ReceiptCashTransaction(pk)
        transaction.receipt = receipt
        transaction.dueAmount = receipt.receiptTotal
        // With no tendered amount recorded, the receipt total is used as the tendered amount, so
        // the change works out to zero; tendering 20.00 on a 12.50 total gives change 7.50.
        transaction.tenderedAmount = receipt.tenderAmount ?: receipt.receiptTotal
        transaction.changeAmount = Money.subtract(transaction.tenderedAmount, receipt.receiptTotal)
        return transaction
    }

    /**
     * Convenience method to prepare offline [com.jalrorex.api.model.ReceiptCreditCardTransaction]
     *
     * @return [com.jalrorex.api.model.ReceiptCreditCardTransaction] transaction
     */
    @JvmStatic
    fun prepareCreditTransactionAsOffline(pk: Long, receipt: Receipt, bundle: Bundle?): ReceiptTransaction {
        // The receipt total becomes the charged amount before any Bundle details are applied.
        val transaction: ReceiptCreditCardTransaction = ReceiptCreditCardTransaction(pk, receipt.receiptTotal)
        // The tip is copied only when the receipt has one, so otherwise the transaction keeps the
        // constructor's tip.
        if (receipt.tipTotal != null) {
            transaction.tipAmount = receipt.tipTotal
        }
        transaction.receipt = receipt
        // With a null Bundle only the amount, tip and receipt are set; missing or empty extras
        // also leave their fields untouched.
        bundle?.let { bundle ->
            val last4 = bundle.getString(EXTRA_LAST4)
            val rawName = bundle.getString(EXTRA_RAWNAME)
            val network = bundle.getString(EXTRA_NETWORK)
            val inputType = bundle.getString(EXTRA_INPUT_TYPE)
            if (last4?.isNotEmpty() == true) {
                transaction.lastFour = last4
            }

            if (rawName?.isNotEmpty() == true) {
                val formattedName = Util.formatRawCreditCardName(rawName)
                var fName: String? = null
                var lName: String? = null
                if (!formattedName.isNullOrEmpty()) {
                    // The formatted name lists the last name first, so ["Smith", "Jane"] gives
                    // first name Jane and last name Smith; a single entry becomes the first name
                    // with an empty last name.
                    if (formattedName.size > 1) {
                        fName = formattedName[1]
                        lName = formattedName[0]
                    } else {
                        fName = formattedName[0]
                        lName = ""
                    }
                }

                // A customer is attached only when some name part has text; nameOnCard joins first
                // and last name with a space, such as "Jane Smith".
                if ((fName?.isNotEmpty() == true) || (lName?.isNotEmpty() == true)) {
                    transaction.customer = Customer().apply {
                        setFirstName(fName)
                        setLastName(lName)
                    }
                    transaction.nameOnCard = transaction.customer.firstName + " " + transaction.customer.lastName
                }
            }

            if (network?.isNotEmpty() == true) {
                // The network string is mapped to a card network through toCreditCardNetwork.
                transaction.setCreditCardNetwork(network.toCreditCardNetwork())
            }

            if (inputType?.isNotEmpty() == true) {
                transaction.inputType = inputType.toInputType()
            }
        }
        return transaction
    }

    @JvmStatic
    fun prepareCreditTransactionAsOffline(pk: Long, receipt: Receipt?, creditCard: CreditCard?): ReceiptTransaction {
        // Overload that passes the receipt and card, either of which may be null, straight to the
        // ReceiptCreditCardTransaction constructor.
        return ReceiptCreditCardTransaction(pk, receipt, creditCard)
    }

    /**
     * Receipts will be closed by offline payment and unpaid amount removed.
     *
     * @param receipt receipt to intercept
     * @return receipt with applied changes
     */
    @JvmStatic
    fun prepareReceiptAsOffline(receipt: Receipt?): Receipt? {
        // A null receipt is returned as null; otherwise the same instance is changed and returned.
        receipt?.let {
            receipt.isOfflineReceipt = true
            receipt.unpaidAmount = Money.ZERO
        }

        return receipt
    }
}
