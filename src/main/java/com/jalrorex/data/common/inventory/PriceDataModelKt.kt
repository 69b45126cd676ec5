@file:JvmName("PriceDataModelKt")

package com.jalrorex.data.common.inventory

import com.jalrorex.domain.common.PriceData

fun PriceData.toDataModel(): PriceDataModel = PriceDataModel(
    id = id,
    name = name,
    price = price,
    barcode = barcode,
    salesItemId = salesItemId,
    quantity = quantity,
    stockEnabled = stockEnabled,
    lowStockAlertAmount = lowStockAlertAmount,
)
