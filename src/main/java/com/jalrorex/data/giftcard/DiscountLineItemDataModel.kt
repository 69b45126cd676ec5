package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Receipt discount line as received. Every field is nullable, and the data arrives unvalidated.
 */
@JsonClass(generateAdapter = true)
data class DiscountLineItemDataModel(
    @param:Json(name = "id")
    val id: Long?,
    @param:Json(name = "name")
    val name: String?,
    @param:Json(name = "type")
    val discountType: String?,
    @param:Json(name = "percentage")
    val discountPercent: BigDecimal?,
    @param:Json(name = "rate")
    val discountRate: BigDecimal?,
    @param:Json(name = "amount")
    val discountAmount: BigDecimal?,
    @param:Json(name = "transaction_id")
    val couponTransactionId: String?,
    @param:Json(name = "lava_id")
    val lavaId: String?
) {
    /**
     * Copies each field one to one into the domain type with no defaults, so nulls pass through
     * unchanged.
     */
    fun toDomain(): ReceiptData.DiscountLineItemData {
        return ReceiptData.DiscountLineItemData(
            id = id,
            name = name,
            discountType = discountType,
            discountPercent = discountPercent,
            discountRate = discountRate,
            discountAmount = discountAmount,
            couponTransactionId = couponTransactionId,
            lavaId = lavaId
        )
    }
}
