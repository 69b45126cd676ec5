/*
 * Models a card sale on a receipt that can carry refunds, a void and a linked preauth, each
 * pointing back to this transaction. It can be built from raw amounts, from a TLV string, from a
 * receipt and card data, or from a CreditCardSaleTransaction. It can also be rebuilt from a
 * Parcel. Card data fills in the last four digits, network, input type, a customer parsed from the
 * cardholder name and EMV fields from ICC data. The parcel reader and the sale-based constructor
 * both restore the parent links on the child transactions, and getRefundableAmount and isVoidable
 * report what may still be refunded or voided.
 */
package com.jalrorex.api.model

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat

import com.jalrorex.api.Util
import com.jalrorex.data.interfaces.ICCDataParser
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionType

import java.util.Calendar
import java.util.Date

import org.koin.java.KoinJavaComponent

class ReceiptCreditCardTransaction() : ReceiptCCSaleAndPreAuthTransactionBase(), Refundable {

    override val refundTransactions = mutableListOf<ReceiptRefundTransaction>()
    /**
     * Resolved from Koin only on first use, which happens when the receipt-and-card constructor
     * meets ICC data.
     */
    val iccDataParser: ICCDataParser by lazy {
        KoinJavaComponent.get<ICCDataParser>(ICCDataParser::class.java)
    }
    var voidTransaction: ReceiptVoidTransaction? = null
    var preauthTransaction: ReceiptPreAuthTransaction? = null

    init {
        type = TransactionType.CC_SALE
    }

    fun addRefundTransaction(refundTransaction: ReceiptRefundTransaction) {
        this.refundTransactions.add(refundTransaction)
    }

    /**
     * The base is the authorized amount plus tip when an authorized amount exists, otherwise the
     * requested amount plus tip, otherwise nothing; refundedTotal() is then subtracted. When an
     * authorized amount is set, the requested amount is ignored even if it differs.
     */
    fun getRefundableAmount(): Money {
        var refundableAmount = Money()

        val authorizedAmount = mAuthorizedAmount
        if (authorizedAmount != null) {
            refundableAmount.add(authorizedAmount); refundableAmount.add(mTipAmount)
        } else {
            mRequestedAmount?.let { refundableAmount.add(it); refundableAmount.add(mTipAmount) }
        }
        refundableAmount.subtract(refundedTotal())

        return refundableAmount;
    }

    /**
     * Both flags are false when there is no preauthTransaction. When one exists, its isCardSale
     * value decides which of the two is true.
     */
    val isCompletedPreAuth: Boolean
        get() = preauthTransaction?.isCardSale == false

    val isCompletedPreAuthSale: Boolean
        get() = preauthTransaction?.isCardSale == true

    /**
     * Voidable only when the receipt date falls on the current calendar year and day of year in
     * the default time zone, and the input type is not BARCODE. A null date gives false. Example:
     * a receipt at 23:50 yesterday is not voidable at 00:05 today.
     */
    override fun isVoidable(): Boolean {
        val currentCal = Calendar.getInstance()
        val receiptCal = Calendar.getInstance()

        date?.let {
            receiptCal.timeInMillis = it!!.time
            if (currentCal[Calendar.YEAR] == receiptCal[Calendar.YEAR]
                    && currentCal[Calendar.DAY_OF_YEAR] == receiptCal[Calendar.DAY_OF_YEAR]
                    && inputType != InputType.BARCODE) {
                return true
            }
        }

        return false
    }

    // Parcelable
    override fun readFromParcel(parcel: Parcel?) {
        super.readFromParcel(parcel)

        parcel?.let {
            // The read order is base fields, refunds, void, then preauth, the same order
            // writeToParcel uses.
            it.readTypedList<ReceiptRefundTransaction>(refundTransactions, ReceiptRefundTransaction.CREATOR)
        }
        voidTransaction = parcel?.let {
            ParcelCompat.readParcelable(it,
                    ReceiptVoidTransaction::class.java.classLoader,
                    ReceiptVoidTransaction::class.java)?.also {
                // One time resolve parent
                it.parentTransaction = this
            }
        }

        // Refunds get this as their parent only when no void was read, the same one-of rule the
        // sale-based constructor follows.
        if (voidTransaction == null) {
            // One time resolve parents
            refundTransactions.forEach { it.creditCardParentTransaction = this }
        }

        preauthTransaction = parcel?.let {
            ParcelCompat.readParcelable(it,
                    ReceiptPreAuthTransaction::class.java.classLoader,
                    ReceiptPreAuthTransaction::class.java)?.also {
                // One time resolve parent
                it.setCCTransaction(this)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeTypedList<ReceiptRefundTransaction>(refundTransactions)
        // A null void or preauth is written as a null marker, and readParcelable returns it as
        // null when reading back.
        dest.writeParcelable(voidTransaction, 0)
        dest.writeParcelable(preauthTransaction, 0)
    }

    constructor(mId: Long) : this() {
        this.mId = mId
    }

    constructor(id: Long, amount: Money) : this(id) {
        this.mRequestedAmount = amount
    }

    constructor(id: Long, amount: Money, tipAmount: Money) : this(id, amount) {
        this.mTipAmount = tipAmount
    }

    /**
     * Each card field is copied only when the card reports it as present, so absent data leaves
     * the defaults from the base class.
     */
    constructor(id: Long, receipt: Receipt?, ccInfo: CreditCard?) : this(id) {
        receipt?.let {
            requestedAmount = it.receiptTotal
            it.tipTotal?.let {
                tipAmount = it
            }
            this.receipt = it
        }

        ccInfo?.let {
            if (it.isLastFourExist) {
                lastFour = it.lastFour
            }
            if (it.isCreditCardNetworkDetected) {
                creditCardNetwork = it.creditCardNetwork
            }
            if (it.isInputTypeExist) {
                inputType = it.inputType
            }
            if (it.isCardHolderNameExist) {
                val name = Util.formatRawCreditCardName(it.rawName)
                var firstName = ""
                var lastName = ""

                name?.run {
                    if (this.isNotEmpty()) {
                        // Name parts are read last name first: ["DOE","JANE"] gives firstName
                        // JANE, lastName DOE and nameOnCard "JANE DOE". A single part becomes the
                        // first name, and nameOnCard then ends with a space.
                        if (this.size > 1) {
                            lastName = this[0]
                            firstName = this[1]
                        } else {
                            firstName = this[0]
                        }
                    }
                }

                // A customer is created only when at least one name part is non-blank, and it
                // replaces any customer already set on this transaction.
                if (firstName.isNotBlank() || lastName.isNotBlank()) {
                    val customer = Customer()
                    customer.firstName = firstName
                    customer.lastName = lastName
                    this.customer = customer

                    this.nameOnCard = "${customer.firstName} ${customer.lastName}"
                }
            }
            if (it.isEmv) {
                if (it.applicationId.isNotBlank()) {
                    applicationId = it.applicationId
                }
                if (isNotNullAndNotEmpty(it.cryptogram)) {
                    cryptogram = it.cryptogram
                }
                if (it.isICCDataExist) {
                    // The ICC data is parsed into a map from tag to value. Tag 50 is hex-decoded
                    // to text for applicationLabel, 5F2A is stored as it is, and 95 and 9F36 go
                    // through their setters. A missing tag leaves its field unchanged.
                    val tlvMap = iccDataParser.parseICCDataAndGetMap(it.iccData)
                    tlvMap.run {
                        if (containsKey("50")) {
                            applicationLabel = Util.hexToASCII(this["50"])
                        }
                        if (containsKey("5F2A")) {
                            transactionCurrencyCode = this["5F2A"]
                        }
                        if (containsKey("95")) {
                            setTVRNumber(this["95"])
                        }
                        if (containsKey("9F36")) {
                            setATCNumber(this["9F36"])
                        }
                    }
                }
            }
        }
    }


    constructor(tlv: String, id: Long, requestedAmount: Money, tipAmount: Money) : this(id) {
        this.mTlv = tlv
        // The date is set to the creation time, so isVoidable returns true for the rest of that
        // day unless the input type is BARCODE.
        date = Date()
        this.mRequestedAmount = requestedAmount
        this.mTipAmount = tipAmount
    }

    constructor(parcel: Parcel?) : this() {
        readFromParcel(parcel)
    }

    constructor(creditCardSaleTransaction: CreditCardSaleTransaction, receipt: Receipt) : this() {

        copyTransactionAndReceiptInfo(creditCardSaleTransaction, receipt)

        // Void, refunds and preauth are attached in that priority, and only one of them. A
        // non-null refunds list, even an empty one, stops a preauth from being attached.
        if (creditCardSaleTransaction.voidTransaction != null) {
            val voidTransaction = ReceiptVoidTransaction(creditCardSaleTransaction.voidTransaction, receipt)
            voidTransaction.parentTransaction = this
            this.voidTransaction = voidTransaction
        } else if (creditCardSaleTransaction.refunds != null) { // Only resolve one of them
            creditCardSaleTransaction.refunds.forEach {
                val refundTransaction = ReceiptRefundTransaction(it)
                refundTransaction.creditCardParentTransaction = this
                refundTransactions.add(refundTransaction)
            }
        } else if (creditCardSaleTransaction.preauthTransaction != null) { // Only resolve one of them
            val preauthTransaction = ReceiptPreAuthTransaction(creditCardSaleTransaction.preauthTransaction, receipt)
            preauthTransaction.setCCTransaction(this)
            this.preauthTransaction = preauthTransaction
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ReceiptCreditCardTransaction> {
            override fun createFromParcel(parcel: Parcel): ReceiptCreditCardTransaction {
                return ReceiptCreditCardTransaction(parcel)
            }

            override fun newArray(size: Int): Array<ReceiptCreditCardTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
