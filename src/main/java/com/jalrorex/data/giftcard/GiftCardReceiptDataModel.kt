package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Wire model for a receipt response. Every field except note defaults to null, so the generated
 * adapter accepts responses where any key is absent. note defaults to an empty string instead, so
 * a missing note never reaches the domain as null.
 */
@JsonClass(generateAdapter = true)
data class GiftCardReceiptDataModel(
    @Json(name = "id") val receiptId: Long? = null,
    @Json(name = "receipt_date") val receiptDate: String? = null,
    @Json(name = "sub_total_amount") val subTotalAmount: BigDecimal? = null,
    @Json(name = "tax_amount") val taxAmount: BigDecimal? = null,
    @Json(name = "total_amount") val totalAmount: BigDecimal? = null,
    @Json(name = "service_fee_amount") val serviceFeeAmount: BigDecimal? = null,
    @Json(name = "unpaid_amount") val unpaidAmount: BigDecimal? = null,
    @Json(name = "sales_transaction_receipt") val salesTransactionReceipt: SalesTransactionReceiptDataModel? = null,
    @Json(name = "line_items") val lineItems: List<LineItemDataModel>? = null,
    @Json(name = "discounts") val discounts: List<GiftCardReceiptDiscountDataModel>? = null,
    @Json(name = "express_discounts") val expressDiscounts: List<DiscountLineItemDataModel>? = null,
    @Json(name = "discount_lines") val lineDiscounts: List<DiscountLineItemDataModel>? = null,
    @Json(name = "express_line_items") val expressLineItems: List<ExpressLineItemDataModel>? = null,
    @Json(name = "is_invoice") val invoice: Boolean? = null,
    @Json(name = "invoice_number") val invoiceNumber: String? = null,
    @Json(name = "latitude") val latitude: BigDecimal? = null,
    @Json(name = "longitude") val longitude: BigDecimal? = null,
    @Json(name = "note") val note: String = "",
    @Json(name = "sold_by") val soldBy: String? = null,
    @Json(name = "order_discount_rate") val orderDiscountRate: BigDecimal? = null,
    @Json(name = "order_discount_amount") val orderDiscountAmount: BigDecimal? = null,
    @Json(name = "available_balance") val availableBalance: BigDecimal? = null,
    @Json(name = "settled_date") val achSettledDate: String? = null,
    @Json(name = "is_ach_batch_open") val isAchBatchOpen: Boolean? = null,
) {

    // Maps field by field into ReceiptData. discounts, expressDiscounts,
    // orderDiscountRate and orderDiscountAmount are parsed but not passed on. Null lists stay null
    // rather than becoming empty, so callers can tell a missing key from an empty array. A null
    // salesTransactionReceipt is likewise passed through as null.
    fun toDomain() = ReceiptData(
        receiptId = receiptId,
        receiptDate = receiptDate,
        subTotalAmount = subTotalAmount,
        taxAmount = taxAmount,
        totalAmount = totalAmount,
        serviceFeeAmount = serviceFeeAmount,
        unpaidAmount = unpaidAmount,
        salesTransactionReceipt = salesTransactionReceipt?.toDomain(),
        lineItems = lineItems?.map { it.toDomain() },
        lineDiscounts = lineDiscounts?.map { it.toDomain() },
        expressLineItems = expressLineItems?.map { it.toDomain() },
        invoice = invoice,
        invoiceNumber = invoiceNumber,
        latitude = latitude,
        longitude = longitude,
        note = note,
        soldBy = soldBy,
        availableBalance = availableBalance,
        achSettledDate = achSettledDate,
        isAchBatchOpen = isAchBatchOpen
    )
}
