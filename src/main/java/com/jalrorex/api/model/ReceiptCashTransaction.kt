/*
 * Models a cash payment on a receipt that can carry refunds. It can be built from a
 * CashSaleTransaction, or rebuilt from a Parcel, and written back out to one. Both the sale-based
 * constructor and the parcel reader point every refund back at this transaction as its cash
 * parent. getRefundableAmount starts from the due amount and takes off the amount of each attached
 * refund.
 */
package com.jalrorex.api.model

import android.os.Parcel
import android.os.Parcelable

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

import java.util.Date

import org.koin.java.KoinJavaComponent

class ReceiptCashTransaction() : ReceiptTransaction(), Refundable {

    /**
     * Refunds are kept in insertion order, and both getRefundableAmount and writeToParcel walk
     * this same list.
     */
    override val refundTransactions = mutableListOf<ReceiptRefundTransaction>()
    var dueAmount: Money? = null
    var tenderedAmount: Money? = null
    var changeAmount: Money? = null

    init {
        type = TransactionType.CASH
    }

    fun addRefundTransaction(refundTransaction: ReceiptRefundTransaction) {
        this.refundTransactions.add(refundTransaction)
    }

    /**
     * Starts from an empty Money, adds dueAmount when it is set, then calls subtract with each
     * refund's refundAmount; these add and subtract calls are made for their effect on
     * refundableAmount. With no due amount, only the refunds are applied.
     */
    fun getRefundableAmount(): Money {
        var refundableAmount = Money()

        dueAmount?.let { refundableAmount.add(it) }
        refundTransactions.forEach {
            refundableAmount.subtract(it.refundAmount)
        }

        return refundableAmount
    }

    // Parcelable
    override fun readFromParcel(parcel: Parcel?) {
        super.readFromParcel(parcel)

        // Fields must be read in the order writeToParcel writes them: the base fields, then
        // refunds, then the due, tendered and change amounts.
        parcel?.readTypedList(refundTransactions, ReceiptRefundTransaction.CREATOR)

        // Null amounts are written as "0", so after a parcel round trip these three fields hold
        // zero instead of null.
        dueAmount = Money(parcel?.readString())
        tenderedAmount = Money(parcel?.readString())
        changeAmount = Money(parcel?.readString())

        // One time resolve parents
        refundTransactions.forEach { it.cashParentTransaction = this }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(refundTransactions)
        dest.writeString(dueAmount?.toPlainString() ?: "0")
        dest.writeString(tenderedAmount?.toPlainString() ?: "0")
        dest.writeString(changeAmount?.toPlainString() ?: "0")
    }

    constructor(mId: Long) : this() {
        this.mId = mId
    }

    constructor(parcel: Parcel?) : this() {
        readFromParcel(parcel)
    }

    constructor(cashSaleTransaction: CashSaleTransaction) : this() {

        // The id is taken from pk in test-drive mode and from nabPk otherwise. GeneralApi is
        // looked up through Koin each time this constructor runs.
        id = if (KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive) {
            cashSaleTransaction.pk
        } else {
            cashSaleTransaction.nabPk
        }
        comment = cashSaleTransaction.note

        // Emails are loaded before the customer is copied, so the loop further down has them to
        // add to this transaction.
        cashSaleTransaction.customer?.loadEmails()
        customer = cashSaleTransaction.customer

        val phoneNumber = cashSaleTransaction.phoneNumber
        createCustomerAndSetPhoneNumberToCustomerAndTxn(phoneNumber)
        latitude = cashSaleTransaction.latitude
        longitude = cashSaleTransaction.longitude
        date = Date(cashSaleTransaction.date)

        customer?.emails?.forEach {
            addEmail(it)
        }

        dueAmount = Money(cashSaleTransaction.paidAmount)
        tenderedAmount = Money(cashSaleTransaction.tenderedAmount)
        changeAmount = Money(cashSaleTransaction.changeAmount)

        // Each refund is wrapped and pointed back at this transaction, which matches what
        // readFromParcel does after unparcelling.
        cashSaleTransaction.refunds?.forEach {
            val refundTransaction = ReceiptRefundTransaction(it)
            refundTransaction.cashParentTransaction = this
            refundTransactions.add(refundTransaction)
        }
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReceiptCashTransaction> {
            override fun createFromParcel(parcel: Parcel): ReceiptCashTransaction {
                return ReceiptCashTransaction(parcel)
            }

            override fun newArray(size: Int): Array<ReceiptCashTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
