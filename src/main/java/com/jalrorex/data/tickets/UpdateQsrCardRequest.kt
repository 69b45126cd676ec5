/*
 * Holds the body of a request that updates a QSR card, with each property mapped to a snake_case
 * JSON key for Moshi. Only preAuth is required. Every other field defaults to null, so callers can
 * leave any of them out.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.DiscountLineItemDataModel
import com.jalrorex.data.giftcard.ExpressLineItemDataModel
import com.jalrorex.data.giftcard.LineItemDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class UpdateQsrCardRequest(
    @param:Json(name = "preauth") val preAuth: PreAuthDataModel,
    @param:Json(name = "tax_amount") val taxAmount: BigDecimal? = null,
    @param:Json(name = "sub_total_amount") val subTotalAmount: BigDecimal? = null,
    @param:Json(name = "total_amount") val totalAmount: BigDecimal? = null,
    @param:Json(name = "service_fee_amount") val serviceFeeAmount: BigDecimal? = null,
    @param:Json(name = "sold_by_override") val soldByOverride: Long? = null,
    @param:Json(name = "line_items") val lineItems: List<LineItemDataModel>? = null,
    @param:Json(name = "express_line_items") val expressLineItems: List<ExpressLineItemDataModel>? = null,
    @param:Json(name = "discounts") val discounts: List<DiscountLineItemDataModel>? = null,
    @param:Json(name = "express_discounts") val expressDiscounts: List<DiscountLineItemDataModel>? = null,
    @param:Json(name = "cd_activated") val cdActivated: Boolean? = null
)
