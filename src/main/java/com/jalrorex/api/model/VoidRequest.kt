/*
 * Describes a void of a receipt transaction. Instances are created only through the nested
 * Builder, because the constructor is private. The Builder starts every option at false or null,
 * each setter returns the Builder for chaining, and build passes the values to the constructor.
 * The init block copies them into read-only properties, then derives requestId from the VOID type,
 * the amount taken from the transaction and the card's last four digits.
 */
package com.jalrorex.api.model

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

class VoidRequest private constructor(
        note: String?,
        restockItem: Boolean,
        restockItemIdList: List<Long>?,
        restockQuantityList: List<ItemQuantity>?,
        externalNotificationRequired: Boolean,
        ignoreDuplicateTransaction: Boolean,
        creditCard: CreditCard?,
        transaction: ReceiptTransaction?,
        customerTransactionId: String?
) : UniqueTransactionRequest() {

    val note: String?
    val restockItem: Boolean
    val restockItemIdList: List<Long>?
    val restockQuantityList: List<ItemQuantity>?
    val externalNotificationRequired: Boolean
    val ignoreDuplicateTransaction: Boolean
    val customerTransactionId: String?
    val creditCard: CreditCard?
    val transaction: ReceiptTransaction?
    override val requestId: String

    init {
        this.note = note
        this.restockItem = restockItem
        this.restockItemIdList = restockItemIdList
        this.restockQuantityList = restockQuantityList
        this.externalNotificationRequired = externalNotificationRequired
        this.ignoreDuplicateTransaction = ignoreDuplicateTransaction
        this.creditCard = creditCard
        this.transaction = transaction
        this.customerTransactionId = customerTransactionId
        // This must run after the assignments above. getVoidAmount reads the transaction property,
        // which would still be null if requestId were computed first, giving a zero amount. A null
        // creditCard passes null for the last four digits.
        requestId = generateRequestId(TransactionType.VOID, getVoidAmount(), creditCard?.lastFour)
    }

    /**
     * Uses the authorized amount for credit-card and pre-auth receipts. Any other type, a null
     * transaction, or a branch that yields null falls back to Money(0L), so the request ID never
     * receives a null amount.
     */
    private fun getVoidAmount(): Money = when(transaction) {
        is ReceiptCreditCardTransaction -> transaction.authorizedAmount
        is ReceiptPreAuthTransaction -> transaction.authorizedAmount
        else -> Money(0L)
    } ?: Money(0L)

    /**
     * Each setter overwrites its field and returns the same Builder, so one instance can be reused
     * to produce several requests.
     */
    internal class Builder {
        private var note: String? = null
        private var restockItem = false
        private var restockItemIdList: List<Long>? = null
        private var restockQuantityList: List<ItemQuantity>? = null
        private var externalNotificationRequired = false
        private var ignoreDuplicateTransaction = false
        private var creditCard: CreditCard? = null
        private var transaction: ReceiptTransaction? = null
        private var customerTransactionId: String? = null
        fun note(note: String?): Builder {
            this.note = note
            return this
        }

        fun restockItem(restockItem: Boolean): Builder {
            this.restockItem = restockItem
            return this
        }

        fun restockItemIdList(restockItemIdList: List<Long>?): Builder {
            this.restockItemIdList = restockItemIdList
            return this
        }

        fun restockQuantityList(restockQuantityList: List<ItemQuantity>?): Builder {
            this.restockQuantityList = restockQuantityList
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

        fun creditCard(creditCard: CreditCard?): Builder {
            this.creditCard = creditCard
            return this
        }

        fun transaction(transaction: ReceiptTransaction?): Builder {
            this.transaction = transaction
            return this
        }

        fun customerTransactionId(customerTransactionId: String?): Builder {
            this.customerTransactionId = customerTransactionId
            return this
        }

        // No checks are made, so any field may be null or false. Each call creates a new
        // VoidRequest, and its requestId is computed at that point from the current values.
        fun build(): VoidRequest {
            return VoidRequest(
                    note,
                    restockItem,
                    restockItemIdList,
                    restockQuantityList,
                    externalNotificationRequired,
                    ignoreDuplicateTransaction,
                    creditCard,
                    transaction,
                    customerTransactionId
            )
        }
    }
}
