package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * A modifier/option line of an express order item, mapped to a receipt item modifier.
 */
@JsonClass(generateAdapter = true)
data class ExpressOptionDataModel(
    val name: String,
    val price: BigDecimal,
    @Json(name = "total_amt") val totalAmount: BigDecimal? = null,
    @Json(name = "service_fee_amount") val serviceFeeAmount: BigDecimal = BigDecimal.ZERO,
    @Json(name = "option_line_id") val optionLineId: Long? = null,
) {
    /**
     * A missing total amount becomes zero on the receipt, and the id is always null for
     * modifiers.
     */
    fun toDomain(): ReceiptData.LineItemData.ReceiptItemModifierData {
        return ReceiptData.LineItemData.ReceiptItemModifierData(
            id = null,
            name = name,
            price = price,
            appliedAmount = totalAmount ?: BigDecimal.ZERO,
            serviceFeeAmount = serviceFeeAmount,
        )
    }
}
