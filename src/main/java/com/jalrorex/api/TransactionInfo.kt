/*
 * Describes one payment transaction for display and comparison, built from JSON through Moshi,
 * from a receipt transaction, or from an offline transaction stored in the database, and passed
 * between Android components as a Parcelable. The receipt constructor derives the amount and
 * remaps the type by transaction kind. Equality and hashing key on the receipt ID when one is set,
 * and otherwise on batch, type, amount and last four digits.
 */
package com.jalrorex.api

import android.os.Parcelable
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction
import com.jalrorex.api.model.DBOfflineTransaction
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.TransactionInfoData
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
@JsonClass(generateAdapter = true)
class TransactionInfo(
    var saleDate: Date? = null,
    @Json(name = "transaction_id")
    var nabPk: Long = 0,
    var receiptId: Long = 0,
    @Json(name = "type")
    var saleType: TransactionType? = null,
    @Json(name = "network")
    var saleNetwork: CreditCardNetwork? = null,
    @Json(name = "amount")
    var saleAmount: Money? = null,
    @Json(name = "tip_amount")
    var tipAmount: Money = Money(),
    var serviceFee: Money = Money(),
    var isComplete: Boolean = true,
    var customerName: String = "",
    var isReversal: Boolean = false,
    var invoiceNumber: String = "",
    var lastFour: String = "",
    var batchNumber: Long = 0,
    var batchCloseTime: String? = null,
    var tipAllowed: Boolean = false,
    var isInvoice: Boolean = false,
    @Json(name = "is_ach_batch_open")
    var isAchBatchOpen: Boolean? = null,
    @Json(name = "settled_date")
    var achSettledDate: String? = null
) : Parcelable, TransactionInfoData {
    /**
     * These two fields are not written to the parcel, so a copy rebuilt from a Parcel has them
     * back at false and null.
     */
    @IgnoredOnParcel
    var isRelatedToVoidedTrans = false
    @IgnoredOnParcel
    var offlineTransaction: DBOfflineTransaction? = null
    val isVoidTransaction: Boolean
        get() = saleType != null && saleType === TransactionType.VOID

    override fun equals(other: Any?): Boolean {
        if (other !is TransactionInfo) return false
        // A positive receipt ID is the identity on its own. Two entries for receipt 42 are equal
        // even if their amounts differ.
        if (receiptId > 0) {
            return receiptId == other.receiptId
        }

        // Without a receipt ID, entries match on batch, type, amount and card last four.
        return batchNumber == other.batchNumber
                && saleType === other.saleType
                && saleAmount == other.saleAmount
                && lastFour == other.lastFour
    }

    /**
     * Constructor to populate object from a ReceiptTransaction item
     * @param transaction the receipt transaction to copy from
     */
    constructor(transaction: ReceiptTransaction) : this() {
        saleDate = transaction.date
        nabPk = transaction.id.toLong()
        // This sets receiptId to a real receipt, so equals and hashCode use the receipt-ID branch
        // for these objects.
        receiptId = transaction.receipt.id
        saleType = transaction.type
        customerName = transaction.customer?.fullName.orEmpty()

        //the amount depends on the kind of base transaction
        saleAmount = when (transaction) {
            is ReceiptRefundTransaction -> transaction.refundAmount
            is ReceiptVoidTransaction -> Money.add(transaction.voidSubtotal, transaction.voidTaxAmount, transaction.voidTipAmount)
            else -> Money(transaction.receipt.receiptTotal.toBigDecimal()).apply {
                //Sale and pre-auth transactions include the tip
                if (transaction is ReceiptCCSaleAndPreAuthTransactionBase) {
                    add(transaction.tipAmount)
                }
            }
        }

        //A pre auth that was a card sale is reported as a credit card sale
        if (transaction is ReceiptPreAuthTransaction && transaction.isCardSale) {
            saleType = TransactionType.CC_SALE
        }

        //If the base transaction is a refund, check whether its parent transaction
        //was a card sale pre auth
        if (transaction is ReceiptRefundTransaction) {
            val parentTransaction = transaction.parentTransaction
            if (parentTransaction is ReceiptPreAuthTransaction && parentTransaction.isCardSale) {
                // A refund of a card-sale pre-auth is reported as CC_REFUND, which pairs with the
                // CC_SALE remapping above.
                saleType = TransactionType.CC_REFUND
            }
        }

        //If the base transaction is a void, check whether its parent transaction
        //was a card sale pre auth
        if (transaction is ReceiptVoidTransaction) {
            val parentTransaction = transaction.parentTransaction
            if (parentTransaction is ReceiptPreAuthTransaction && parentTransaction.isCardSale) {
                saleType = TransactionType.VOID
            }
        }

        //If CC, take the card network
        if (transaction is ReceiptCreditCardTransaction) {
            // Only credit card transactions set a network. For all others, saleNetwork stays null.
            saleNetwork = transaction.creditCardNetwork
        }
    }

    constructor(transaction: DBOfflineTransaction) : this() {
        saleDate = Date(transaction.date)
        nabPk = transaction.pk
        receiptId = transaction.receipt.pk
        // The offline total already includes tips, so tipAmount keeps its default Money().
        saleAmount = Money(transaction.receipt.totalWithTips)
        saleType = transaction.type

        if (transaction is DBOfflineCreditSaleTransaction) {
            // For an offline card sale, the name comes from the card rather than from a customer
            // record.
            customerName = transaction.creditCard.rawName.orEmpty()
            saleNetwork = transaction.creditCard.creditCardNetwork
        } else {
            customerName = transaction.customer?.fullName.orEmpty()
        }
    }

    /** Hashes only what equals compares, so equal transactions share a hash code. */
    override fun hashCode(): Int {
        // This mirrors equals: any receipt ID above zero is the whole hash.
        if (receiptId > 0) {
            return receiptId.hashCode()
        }
        var result = batchNumber.hashCode()
        result = 31 * result + (saleType?.hashCode() ?: 0)
        result = 31 * result + (saleAmount?.hashCode() ?: 0)
        result = 31 * result + lastFour.hashCode()
        return result
    }

    override fun toString(): String {
        // trimMargin removes the indentation up to each '|'. The output leaves out several fields,
        // including the network, service fee, batch and last four.
        return """TransactionInfo{
            |mSaleDate=$saleDate,
            |mNabPk=$nabPk,
            |mReceiptId=$receiptId,
            |mSaleType=$saleType,
            |mSaleAmount=$saleAmount,
            |mTipAmount=$tipAmount,
            |mIsComplete=$isComplete,
            |mCustomerName='$customerName',
            |tipAllowed=$tipAllowed}
        """.trimMargin()
    }
}
