/*
 * Holds one order line as shown on a kitchen display: quantity, modifiers, optional ids, price,
 * course and seat. destinationKitchenDisplay is marked transient and is left out of JSON.
 */
package com.jalrorex.kds.model

import com.jalrorex.domain.common.ItemQuantity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitchenDisplayItem(
    val name: String,
    val qty: ItemQuantity,
    val mods: List<KitchenDisplayModifier>,
    val id: String? = null,
    val lineId: String? = null,
    val price: String? = null,
    val specialInstructions: String? = null,
    val course: String? = null,
    val courseStatus: String? = null,
    val seat: String? = null,
    @Transient val destinationKitchenDisplay: String? = null
)
