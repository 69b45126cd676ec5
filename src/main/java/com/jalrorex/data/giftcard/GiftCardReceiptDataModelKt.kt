/*
 * Converts ReceiptData into either a GiftCardReceiptDataModel or an API Receipt. toDataModel
 * copies every field across as-is and maps the nested receipt and lists through their own
 * toDataModel calls. toReceipt and toReceiptV2 both start from an empty Receipt and set only the
 * fields that are non-null in the source, converting dates and amounts through Extensions. Only
 * toReceipt adds a gift-card sale transaction, built from the EntityData passed to it, and copies
 * soldBy.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.util.Extensions
import com.jalrorex.domain.common.EntityData
import com.jalrorex.domain.common.ReceiptData
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.toCreditCardNetwork
import com.jalrorex.domain.payments.toInputType

/**
 * Null collections and null nested receipts stay null rather than becoming empty, so callers can
 * still tell when a value was absent.
 */
internal fun ReceiptData.toDataModel() = GiftCardReceiptDataModel(
    receiptId = receiptId,
    receiptDate = receiptDate,
    subTotalAmount = subTotalAmount,
    taxAmount = taxAmount,
    totalAmount = totalAmount,
    serviceFeeAmount = serviceFeeAmount,
    unpaidAmount = unpaidAmount,
    salesTransactionReceipt = salesTransactionReceipt?.toDataModel(),
    lineItems = lineItems?.map { it.toDataModel() },
    lineDiscounts = lineDiscounts?.map { it.toDataModel() },
    expressLineItems = expressLineItems?.map { it.toDataModel() },
    invoice = invoice,
    invoiceNumber = invoiceNumber,
    latitude = latitude,
    longitude = longitude,
    note = note,
    soldBy = soldBy,
    availableBalance = availableBalance,
    achSettledDate = achSettledDate,
    isAchBatchOpen = isAchBatchOpen,
)

/**
 * Each ?.also block runs only for a non-null source value, so any absent field keeps whatever
 * default a new Receipt has.
 */
internal fun ReceiptData.toReceipt(entity: EntityData): Receipt {
    // The alias is needed because inside apply `this` is the Receipt, and names such as
    // receiptDate or unpaidAmount would otherwise resolve to the Receipt's own properties.
    val receiptData = this
    // The receipt@ label lets the nested transaction block below reach this Receipt, because
    // `this` there refers to the ReceiptCreditCardTransaction.
    return Receipt().apply receipt@{
        receiptData.receiptId?.also {
            setId(it.toLong())
        }
        receiptData.receiptDate?.also {
            receiptDate = Extensions.toDateInLocalTimeZone(it)
        }
        receiptData.subTotalAmount?.also {
            subtotal = Extensions.toMoney(it)
        }
        receiptData.taxAmount?.also {
            taxTotal = Extensions.toMoney(it)
        }
        receiptData.serviceFeeAmount?.also {
            serviceFee = Extensions.toMoney(it)
        }
        receiptData.unpaidAmount?.also {
            unpaidAmount = Extensions.toMoney(it)
        }
        receiptData.totalAmount?.also {
            receiptTotal = Extensions.toMoney(it)
        }

        // The list returned by apply is discarded; apply is used only for the side effect of
        // adding each converted item in source order, and an empty list adds nothing.
        receiptData.lineItems?.apply {
            map { item -> item.toReceiptItem() }
                .forEach(::addReceiptItem)
        }

        // Discounts are converted first and filtered on the converted name, so from three
        // discounts where one has a blank name, only two are added.
        receiptData.lineDiscounts?.apply {
            map { it.toReceiptDiscount() }
                .filter { it.name.isNotBlank() } // Hide discounts with no name
                .forEach(::addReceiptLevelDiscount)
        }

        receiptData.invoiceNumber?.let { invoiceNumber = it }

        receiptData.availableBalance?.also {
            availableBalance = Extensions.toMoney(it)
        }
        receiptData.soldBy?.also { soldBy = it }

        // Build the card transaction from the transaction response data
        creditCardTransactions.add(
            ReceiptCreditCardTransaction().apply {
                // The identity, date, card holder and input type come from the entity. The
                // network, last four, amounts, balance, auth code and response code come from its
                // transactionResponse.
                entity.transactionResponse.let { response ->
                    id = entity.transactionId
                    date = Extensions.toDateInLocalTimeZone(entity.dateTime)
                    // The coordinates are copied from the enclosing Receipt as it stands at this
                    // point; this function sets no coordinates of its own.
                    latitude = this@receipt.latitude
                    longitude = this@receipt.longitude

                    creditCardNetwork = response.creditCardNetwork.toCreditCardNetwork()
                    lastFour = response.last4
                    nameOnCard = entity.nameOnCard
                    inputType = entity.inputType.toInputType()
                    requestedAmount = Extensions.toMoney(response.amountRequested)
                    comment = receiptData.note
                    tipAmount = Extensions.toMoney(response.tipAmount)
                    // The type is fixed as a gift-card sale, whatever the entity holds.
                    type = TransactionType.GIFT_CARD_SALE
                    // This back-reference links the transaction to the Receipt that owns it in
                    // creditCardTransactions.
                    receipt = this@receipt
                    availableBalance = Extensions.toMoney(response.availableBalance)
                    transactionResponse = response.getResponseCodeEnum()
                    authCode = response.authCode
                    authorizedAmount = Extensions.toMoney(response.amountApproved)
                }
            }
        )

        receiptData.achSettledDate?.also {
            achSettledDate = Extensions.toDateInLocalTimeZone(it)
        }

        receiptData.isAchBatchOpen?.also {
            isAchBatchOpen = it
        }
    }
}

/**
 * Mirrors toReceipt's field mapping, but it takes no entity, so it adds no credit card transaction
 * and leaves soldBy unset.
 */
internal fun ReceiptData.toReceiptV2(): Receipt {
    val receiptData = this
    return Receipt().apply {
        receiptData.receiptId?.also {
            setId(it.toLong())
        }
        receiptData.receiptDate?.also {
            receiptDate = Extensions.toDateInLocalTimeZone(it)
        }
        receiptData.subTotalAmount?.also {
            subtotal = Extensions.toMoney(it)
        }
        receiptData.taxAmount?.also {
            taxTotal = Extensions.toMoney(it)
        }
        receiptData.serviceFeeAmount?.also {
            serviceFee = Extensions.toMoney(it)
        }
        receiptData.unpaidAmount?.also {
            unpaidAmount = Extensions.toMoney(it)
        }
        receiptData.totalAmount?.also {
            receiptTotal = Extensions.toMoney(it)
        }

        receiptData.lineItems?.apply {
            map { item -> item.toReceiptItem() }
                .forEach(::addReceiptItem)
        }

        receiptData.lineDiscounts?.apply {
            map { it.toReceiptDiscount() }
                .filter { it.name.isNotBlank() } // Hide discounts with no name
                .forEach(::addReceiptLevelDiscount)
        }

        receiptData.invoiceNumber?.let { invoiceNumber = it }

        receiptData.availableBalance?.also {
            availableBalance = Extensions.toMoney(it)
        }

        receiptData.achSettledDate?.also {
            achSettledDate = Extensions.toDateInLocalTimeZone(it)
        }

        receiptData.isAchBatchOpen?.also {
            isAchBatchOpen = it
        }
    }
}
