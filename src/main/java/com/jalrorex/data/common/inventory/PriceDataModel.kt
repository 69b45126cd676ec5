package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.PriceData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Every field is optional and defaults to null, so an empty JSON object still parses.
 */
@JsonClass(generateAdapter = true)
data class PriceDataModel(
    @Json(name = "id") val id: Long? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "price") val price: BigDecimal? = null,
    @Json(name = "barcode") val barcode: String? = null,
    @Json(name = "sales_item_id") val salesItemId: Long? = null,
    @Json(name = "quantity") val quantity: ItemQuantity? = null,
    @Json(name = "stock_enabled") val stockEnabled: Boolean? = null,
    @Json(name = "low_stock_alert_amount") val lowStockAlertAmount: ItemQuantity? = null,
) {
    /**
     * A plain field-by-field copy; values such as price and quantity pass through unchanged.
     */
    fun toDomain(): PriceData = PriceData(
        id = id,
        name = name,
        price = price,
        barcode = barcode,
        salesItemId = salesItemId,
        quantity = quantity,
        stockEnabled = stockEnabled,
        lowStockAlertAmount = lowStockAlertAmount,
    )
}
