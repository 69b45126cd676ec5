/*
 * Holds a ticket card update response, mapping its JSON field names to Kotlin properties, and
 * converts it into the domain result. Every property but id may be absent and then defaults to
 * null. toUpdateQsrCardResult replaces those nulls with empty strings, zero amounts, empty lists
 * or false, and leaves note, soldBy, ticketOrderId and papPk nullable.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.DiscountLineItemDataModel
import com.jalrorex.data.giftcard.LineItemDataModel
import com.jalrorex.data.util.orZero
import com.jalrorex.domain.tickets.UpdateQsrTicketCardResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class UpdateQsrCardResponse(
    @param:Json(name = "id")
    val id: Long,
    @param:Json(name = "receipt_date")
    val receiptDate: String? = null,
    @param:Json(name = "sub_total_amount")
    val subTotalAmount: BigDecimal? = null,
    @param:Json(name = "tax_amount")
    val taxAmount: BigDecimal? = null,
    @param:Json(name = "total_amount")
    val totalAmount: BigDecimal? = null,
    @param:Json(name = "line_items")
    val lineItems: List<LineItemDataModel>? = null,
    @param:Json(name = "discount_lines")
    val lineDiscounts: List<DiscountLineItemDataModel>? = null,
    @param:Json(name = "total_item_discount_amount")
    val totalItemDiscountAmount: BigDecimal? = null,
    @param:Json(name = "note")
    val note: String? = null,
    @param:Json(name = "is_active")
    val isActive: Boolean? = null,
    @param:Json(name = "sold_by")
    val soldBy: String? = null,
    @param:Json(name = "ticket_order_id")
    val ticketOrderId: String? = null,
    @param:Json(name = "pap_pk")
    val papPk: Long? = null,
) {
    fun toUpdateQsrCardResult(): UpdateQsrTicketCardResult = UpdateQsrTicketCardResult(
        id = this.id,
        receiptDate = this.receiptDate ?: "",
        subTotalAmount = this.subTotalAmount.orZero(),
        taxAmount = this.taxAmount.orZero(),
        totalAmount = this.totalAmount.orZero(),
        lineItems = this.lineItems?.map { it.toDomain() } ?: emptyList(),
        lineDiscounts = this.lineDiscounts?.map { it.toDomain() } ?: emptyList(),
        totalItemDiscountAmount = this.totalItemDiscountAmount.orZero(),
        note = this.note,
        isActive = this.isActive == true,
        soldBy = this.soldBy,
        ticketOrderId = this.ticketOrderId,
        papPk = this.papPk,
    )
}
