/*
 * Carries the fields of a pre-authorization adjustment and passes them unchanged to
 * PreAuthRequest, adding only a request id tied to the PREAUTH_ADJUST transaction type. The
 * constructor is private, so the nested Builder is the only way to create one. Callers chain its
 * setters in any order, then call build, which copies the builder's current values into a new
 * request.
 */
package com.jalrorex.api.model

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

/**
 * Parameter order must match both the positional arguments in Builder.build and the PreAuthRequest
 * call below. In both, the restock item id list comes before the quantity list, unlike the
 * builder's field order.
 */
class PreAuthAdjustRequest private constructor(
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
    customerTransactionId: String?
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
     * Set once at construction from PREAUTH_ADJUST and the amount. A null preAuthAmount is
     * replaced by Money(0L), so a request built without an amount still gets an id, derived from
     * zero.
     */
    override val requestId: String =
        generateRequestId(TransactionType.PREAUTH_ADJUST, preAuthAmount ?: Money(0L))

    /**
     * Each setter mutates this builder and returns it for chaining. build can be called
     * repeatedly, and each call yields a separate request holding the values set at that moment.
     */
    class Builder {
        private var preAuthAmount: Money? = null
        private var tipAmount: Money? = null
        // Unlike the other nullable fields, note defaults to an empty string, so never calling
        // note() passes "" rather than null. Calling note(null) still stores null.
        private var note: String? = ""
        private var restockQuantityList: List<ItemQuantity>? = null
        private var restockItemIdList: List<Long>? = null
        private var externalNotificationRequired = false
        private var ignoreDuplicateTransaction = false
        private var invoiceNumber: String? = null
        private var transaction: ReceiptTransaction? = null
        private var receipt: Receipt? = null
        private var customerTransactionId: String? = null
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

        fun build(): PreAuthAdjustRequest {
            // Arguments are positional, so they must follow the constructor's order exactly.
            // Swapping same-typed neighbours, such as the two Booleans, would still compile.
            return PreAuthAdjustRequest(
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
            )
        }
    }
}
