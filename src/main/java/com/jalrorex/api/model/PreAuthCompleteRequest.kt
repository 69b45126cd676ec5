/*
 * Carries the fields of a pre-authorization completion, passing the shared ones to PreAuthRequest
 * and adding a signature and two mutable flags, splitTender and isCardSale, exposed to Java as
 * plain fields via @JvmField. The request id is fixed at construction from the PREAUTH_COMPLETE
 * type. The constructor is public, so instances can be created directly or through the nested
 * Builder, whose chained setters collect values that build copies into a new request.
 */
package com.jalrorex.api.model

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

import kotlin.jvm.JvmField

/**
 * The first eleven parameters go straight to PreAuthRequest in the same order. signature is kept
 * here as a read-only property. splitTender and isCardSale are vars defaulting to false, so they
 * can still be changed after construction.
 */
class PreAuthCompleteRequest(
    preAuthAmount: Money?,
    tipAmount: Money?,
    note: String?,
    restockItemIdList: List<Long>?,
    restockQuantityList: List<ItemQuantity>?,
    externalNotificationRequired: Boolean,
    ignoreDuplicateTransaction: Boolean,
    invoiceNumber: String?,
    transaction: ReceiptTransaction?,
    receipt: Receipt?,
    customerTransactionId: String?,
    val signature: String?,
    @JvmField
    var splitTender: Boolean = false,
    @JvmField
    var isCardSale: Boolean = false
) :
    PreAuthRequest(
        preAuthAmount,
        tipAmount,
        note,
        restockItemIdList,
        restockQuantityList,
        externalNotificationRequired,
        ignoreDuplicateTransaction,
        invoiceNumber,
        transaction,
        receipt,
        customerTransactionId
    ) {
    /**
     * A null preAuthAmount is replaced by Money(0L) before the id is generated, so an amountless
     * request still gets an id, derived from zero.
     */
    override val requestId: String =
        generateRequestId(TransactionType.PREAUTH_COMPLETE, preAuthAmount ?: Money(0L))

    /**
     * Each setter mutates this builder and returns it. Every build call creates a new request from
     * the values set so far.
     */
    class Builder {
        private var preAuthAmount: Money? = null
        private var tipAmount: Money? = null
        // Defaults to an empty string rather than null, so a request built without note() carries
        // "". An explicit note(null) still stores null.
        private var note: String? = ""
        private var restockQuantityList: List<ItemQuantity>? = null
        private var restockItemIdList: List<Long>? = null
        private var externalNotificationRequired = false
        private var ignoreDuplicateTransaction = false
        private var invoiceNumber: String? = null
        private var transaction: ReceiptTransaction? = null
        private var receipt: Receipt? = null
        private var customerTransactionId: String? = null
        private var signature: String? = null
        // The builder has no splitTender field, so every built request starts with splitTender
        // false. Assign the field on the result if it must be true.
        private var isCardSale = false
        fun preAuthAmount(preAuthAmount: Money?): Builder {
            this.preAuthAmount = preAuthAmount
            return this
        }

        fun tipAmount(tipAmount: Money?): Builder {
            this.tipAmount = tipAmount
            return this
        }

        fun note(note: String?): Builder {
            this.note = note
            return this
        }

        fun restockQuantityList(restockQuantityList: List<ItemQuantity>?): Builder {
            this.restockQuantityList = restockQuantityList
            return this
        }

        fun restockItemIdList(restockItemIdList: List<Long>?): Builder {
            this.restockItemIdList = restockItemIdList
            return this
        }

        fun externalNotificationRequired(externalNotificationRequired: Boolean): Builder {
            this.externalNotificationRequired = externalNotificationRequired
            return this
        }

        fun ignoreDuplicateTransaction(ignoreDuplicateTransaction: Boolean): Builder {
            this.ignoreDuplicateTransaction = ignoreDuplicateTransaction
            return this
        }

        fun invoiceNumber(invoiceNumber: String?): Builder {
            this.invoiceNumber = invoiceNumber
            return this
        }

        fun transaction(transaction: ReceiptTransaction?): Builder {
            this.transaction = transaction
            return this
        }

        fun receipt(receipt: Receipt?): Builder {
            this.receipt = receipt
            return this
        }

        fun customerTransactionId(customerTransactionId: String?): Builder {
            this.customerTransactionId = customerTransactionId
            return this
        }

        fun signature(signature: String?): Builder {
            this.signature = signature
            return this
        }

        fun isCardSale(isCardSale: Boolean): Builder {
            this.isCardSale = isCardSale
            return this
        }

        fun build(): PreAuthCompleteRequest {
            // The eleven shared arguments are positional and must keep the constructor's order.
            // isCardSale is passed by name because splitTender sits between signature and
            // isCardSale, and omitting splitTender leaves it false.
            return PreAuthCompleteRequest(
                preAuthAmount,
                tipAmount,
                note,
                restockItemIdList,
                restockQuantityList,
                externalNotificationRequired,
                ignoreDuplicateTransaction,
                invoiceNumber,
                transaction,
                receipt,
                customerTransactionId,
                signature,
                isCardSale = isCardSale
            )
        }
    }
}
