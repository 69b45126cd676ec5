/*
 * Wraps an order as a KitchenDisplayCommand tagged "update-order".
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UpdateOrderCommand(
  order: KitchenDisplayOrder
) : KitchenDisplayCommand("update-order", order)
