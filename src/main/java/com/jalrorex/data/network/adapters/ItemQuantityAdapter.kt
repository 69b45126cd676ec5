package com.jalrorex.data.network.adapters

import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Moshi Adapter that Moshi uses when it sees an ItemQuantity field
 * Serializes the value into a standard value
 * Ex: ItemQuantity(0.05) => "0.05"
 * Deserializes the value into a standard value
 * Ex: "0.05" => ItemQuantity(0.05)
 */
class ItemQuantityAdapter {
    @ToJson
    fun toJson(value: ItemQuantity): String = value.toString()

    @FromJson
    fun fromJson(value: String): ItemQuantity {
        // An empty string reads as zero, matching the BigDecimal adapter.
        if (value.isEmpty()) return ItemQuantity.ZERO
        return ItemQuantity(value)
    }
}
