/*
 * Holds a receipt produced by a card update: subtotal, tax and total as BigDecimal, its line items
 * and discounts, and optional details such as note and seller.
 */
package com.jalrorex.domain.tickets

import com.jalrorex.domain.common.ReceiptData
import java.math.BigDecimal

data class UpdateQsrTicketCardResult(
    val id: Long,
    val receiptDate: String,
    val subTotalAmount: BigDecimal,
    val taxAmount: BigDecimal,
    val totalAmount: BigDecimal,
    val lineItems: List<ReceiptData.LineItemData>,
    val lineDiscounts: List<ReceiptData.DiscountLineItemData>,
    val totalItemDiscountAmount: BigDecimal?,
    val note: String?,
    val isActive: Boolean,
    val soldBy: String?,
    val ticketOrderId: String?,
    val papPk: Long?,
) : UpdateCardResult
