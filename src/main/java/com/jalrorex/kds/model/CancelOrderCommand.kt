/*
 * A "cancel-order" command that carries only the order id.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CancelOrderCommand(val orderId: String)
    : KitchenDisplayCommand("cancel-order", KitchenDisplayOrder(orderId, "", 0L, KitchenDisplayOrderMode.ForHere, emptyList()))
