/*
 * Moshi model for one receipt entry, every field defaulted so absent keys keep those values.
 * toTransactionInfo maps it to TransactionInfo, turning the zoned datetime into a Date, the
 * network string through toCreditCardNetwork, the amount into Money, and both name parts into
 * customerName.
 */
package com.jalrorex.data.transaction

import com.jalrorex.api.TransactionInfo
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.toCreditCardNetwork
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.time.ZonedDateTime

import java.math.BigDecimal
import java.util.Date

@JsonClass(generateAdapter = true)
data class TransactionInfoResponseDataModel(
    @Json(name = "transaction_id") var nabPk: Long = 0L,
    @Json(name = "type") var saleType: TransactionType? = null,
    @Json(name = "network") var saleNetwork: String? = null,
    @Json(name = "last4") var lastFour: String = "",
    @Json(name = "is_reversal") var isReversal: Boolean = false,
    @Json(name = "customer_first_name") val customerFirstName: String? = null,
    @Json(name = "customer_last_name") val customerLastName: String? = null,
    @Json(name = "amount") var saleAmount: BigDecimal? = null,
    @Json(name = "is_complete") var isComplete: Boolean = true,
    @Json(name = "datetime") var saleDate: ZonedDateTime? = null,
    @Json(name = "id") var receiptId: Long = 0L,
    @Json(name = "invoice_number") var invoiceNumber: String = "",
    @Json(name = "tip_allowed") var tipAllowed: Boolean = false,
    @Json(name = "is_invoice") var isInvoice: Boolean = false
) {

    fun toTransactionInfo(): TransactionInfo = TransactionInfo(
        saleDate = saleDate?.toInstant()?.toEpochMilli()?.let { Date(it) },
        nabPk = nabPk,
        receiptId = receiptId,
        saleType = saleType,
        saleNetwork = saleNetwork?.toCreditCardNetwork(),
        saleAmount = Money(saleAmount),
        isComplete = isComplete,
        customerName = customerName,
        isInvoice = isInvoice,
        invoiceNumber = invoiceNumber,
        lastFour = lastFour,
        isReversal = isReversal,
        tipAllowed = tipAllowed
    )

    internal val customerName: String
        get() {
            val name = "${customerFirstName ?: ""} ${customerLastName ?: ""}"
            // Parts are joined with one space, so a lone first name keeps a trailing space and a
            // lone last name a leading one; both missing yields a single space, which is blank and
            // becomes empty.
            return if (name.isBlank()) "" else name
        }
}
