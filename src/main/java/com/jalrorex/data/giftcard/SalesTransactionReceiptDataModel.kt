/*
 * Converts the receipt totals of a sales transaction between their JSON shape and the domain
 * SalesTransactionReceiptData, copying the same six fields in both directions. When the keys are
 * absent from the JSON, service fee, tax and discount default to zero and the invoice number
 * defaults to null. Subtotal and total have no default, so they must be present.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.ReceiptData.SalesTransactionReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class SalesTransactionReceiptDataModel(
    @Json(name = "service_fee_amount") val serviceFeeAmount: BigDecimal = BigDecimal.ZERO,
    @Json(name = "sub_total_amount") val subTotalAmount: BigDecimal,
    @Json(name = "tax_amount") val taxAmount: BigDecimal = BigDecimal.ZERO,
    @Json(name = "total_amount") val totalAmount: BigDecimal,
    @Json(name = "total_discount_amount") val totalDiscountAmount: BigDecimal = BigDecimal.ZERO,
    @Json(name = "invoice_number") val invoiceNumber: String? = null,
) {
    /**
     * Every field is copied unchanged, so an amount that was defaulted during parsing reaches the
     * domain as zero, not as a missing value.
     */
    fun toDomain() = SalesTransactionReceiptData(
        serviceFeeAmount = this.serviceFeeAmount,
        subTotalAmount = this.subTotalAmount,
        taxAmount = this.taxAmount,
        totalAmount = this.totalAmount,
        totalDiscountAmount = this.totalDiscountAmount,
        invoiceNumber = this.invoiceNumber,
    )
}

fun SalesTransactionReceiptData.toDataModel(): SalesTransactionReceiptDataModel =
    SalesTransactionReceiptDataModel(
        serviceFeeAmount = this.serviceFeeAmount,
        subTotalAmount = this.subTotalAmount,
        taxAmount = this.taxAmount,
        totalAmount = this.totalAmount,
        totalDiscountAmount = this.totalDiscountAmount,
        invoiceNumber = this.invoiceNumber,
    )
