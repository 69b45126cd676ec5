/*
 * Holds a modifier's name and optional id for a kitchen display item.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitchenDisplayModifier(
    val name: String,
    val id: String? = null
)
