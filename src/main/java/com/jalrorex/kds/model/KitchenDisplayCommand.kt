/*
 * Base command: a command name plus the order it applies to.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class KitchenDisplayCommand(
    val command: String,
    val order: KitchenDisplayOrder,
)
