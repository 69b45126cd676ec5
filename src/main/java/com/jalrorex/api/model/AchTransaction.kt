/*
 * Models an ACH sale that adds a routing number, an invoice flag, receipt line items, discounts,
 * refunds and an optional void to the shared receipt transaction base. writeToParcel appends these
 * fields after the superclass fields, and readFromParcel reads them back in that same order, then
 * links the void or refunds to this parent. refundableAmount works out what is left to refund from
 * the base amounts and the refunds already taken.
 */
package com.jalrorex.api.model

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.AchInputType
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.toAchInputType

class AchTransaction : ReceiptCCSaleAndPreAuthTransactionBase, Refundable {
    private var customer: Customer? = null
    private var isInvoice = false
    private var routingNumber: String? = null
    var achType: AchInputType = AchInputType.ACH
    private var receiptLineItems: ArrayList<ReceiptItem>? = null
    private var receiptLevelDiscounts: ArrayList<ReceiptDiscount>? = null
    var voidTransaction: ReceiptVoidTransaction? = null
    /**
     * Filled by addRefundTransaction, or filled in place when the transaction is read from a
     * parcel.
     */
    override val refundTransactions: MutableList<ReceiptRefundTransaction> = mutableListOf()

    /**
     * Every other constructor chains here, so each instance starts as ACH_SALE with empty,
     * non-null item and discount lists.
     */
    constructor() : super() {
        setType(TransactionType.ACH_SALE)
        receiptLineItems = ArrayList()
        receiptLevelDiscounts = ArrayList()
    }

    fun getAchRoutingNumber(): String? {
        return routingNumber
    }

    fun setAchRoutingNumber(routingNumber: String) {
        this.routingNumber = routingNumber
    }

    fun getIsInvoice(): Boolean {
        return isInvoice
    }

    fun setIsInvoice(isInvoice: Boolean) {
        this.isInvoice = isInvoice
    }

    override fun setIsDebit(isDebit: Boolean) {
        mIsDebit = isDebit
    }

    constructor(id: Long) : this() {
        mId = id
    }

    constructor(id: Long, amount: Money) : this(id) {
        mRequestedAmount = amount
    }

    /**
     * The no-arg constructor sets its defaults first, and readFromParcel then overwrites them with
     * whatever the parcel holds.
     */
    constructor(parcel: Parcel?) : this() {
        readFromParcel(parcel)
    }

    override fun readFromParcel(source: Parcel?) {
        // Superclass fields come first, matching writeToParcel, and any change to the order here
        // must be made there too or the stream misaligns.
        super.readFromParcel(source)
        // Parsed from the string that writeToParcel produces with achType.toString().
        achType = source?.readString().toAchInputType()
        @Suppress("UNCHECKED_CAST")
        source?.readTypedList(refundTransactions, ReceiptRefundTransaction.CREATOR as Parcelable.Creator<ReceiptRefundTransaction>)
        voidTransaction = source?.let {
            ParcelCompat.readParcelable(
                it,
                ReceiptVoidTransaction::class.java.classLoader,
                ReceiptVoidTransaction::class.java
            )
        }
        // A void read from the parcel gets this transaction as its parent and the inherited
        // mCustomer as its customer.
        voidTransaction?.let {
            it.setParentTransaction(this)
            it.setCustomer(mCustomer)
        }
        // Refunds point back to this transaction only when no void was read
        if (voidTransaction == null) {
            refundTransactions.forEach { it.setAchParentTransaction(this) }
        }
        // If a null array was written, this stays null and later addLineItem calls do nothing, and
        // mapNotNull drops null or non-ReceiptItem entries.
        receiptLineItems = source?.let {
            ParcelCompat.readParcelableArrayTyped(
                it,
                ReceiptItem::class.java.classLoader,
                ReceiptItem::class.java
            )
        }?.mapNotNull { it as? ReceiptItem }?.let(::ArrayList)
        receiptLevelDiscounts = source?.let {
            ParcelCompat.readParcelableArrayTyped(
                it,
                ReceiptDiscount::class.java.classLoader,
                ReceiptDiscount::class.java
            )
        }?.mapNotNull { it as? ReceiptDiscount }?.let(::ArrayList)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(achType.toString())
        dest.writeTypedList(refundTransactions)
        // A null void is written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(voidTransaction, 0)
        dest.writeParcelableArray(receiptLineItems?.toTypedArray(), 0)
        dest.writeParcelableArray(receiptLevelDiscounts?.toTypedArray(), 0)
    }

    fun addRefundTransaction(refundTransaction: ReceiptRefundTransaction) {
        refundTransactions.add(refundTransaction)
    }

    /**
     * Starts from the authorized amount when set, otherwise the requested amount, adds the tip,
     * then subtracts refundedTotal(). For example, authorized 50 with tip 5 and refunded 20 gives
     * 35, and the requested amount is then ignored.
     */
    val refundableAmount: Money
        get() {
            val refundableAmount = Money()
            val authorizedAmount = mAuthorizedAmount
            val requestedAmount = mRequestedAmount
            if (authorizedAmount != null) {
                refundableAmount.add(authorizedAmount)
                refundableAmount.add(mTipAmount)
            } else if (requestedAmount != null) {
                refundableAmount.add(requestedAmount)
                refundableAmount.add(mTipAmount)
            }
            refundableAmount.subtract(refundedTotal())
            return refundableAmount
        }

    fun getReceiptLineItems(): ArrayList<ReceiptItem>? {
        return receiptLineItems
    }

    fun getReceiptDiscounts(): ArrayList<ReceiptDiscount>? {
        return receiptLevelDiscounts
    }

    /**
     * Ignored when the list is null, which can happen only after reading a null array from a
     * parcel.
     */
    fun addLineItem(lineItem: ReceiptItem) {
        receiptLineItems?.add(lineItem)
    }

    fun addReceiptDiscount(discount: ReceiptDiscount) {
        receiptLevelDiscounts?.add(discount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AchTransaction> =
            object : Parcelable.Creator<AchTransaction> {
                // Android calls this to rebuild instances, which goes through the parcel
                // constructor and so through readFromParcel.
                override fun createFromParcel(parcel: Parcel?): AchTransaction {
                    return AchTransaction(parcel)
                }

                override fun newArray(size: Int): Array<AchTransaction?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
