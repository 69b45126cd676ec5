/*
 * Wraps the list of printers held under the JSON key printers.
 */
package com.jalrorex.data.kitchenprinter

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitchenPrinterDataModel(
    val printers: List<KPrinterItemDataModel>
)
