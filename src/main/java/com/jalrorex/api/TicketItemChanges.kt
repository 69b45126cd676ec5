/*
 * Mutable record of three public fields; the last quantity defaults to a shared ItemQuantity(-1)
 * sentinel when omitted.
 */
package com.jalrorex.api

import com.jalrorex.domain.common.ItemQuantity
import kotlin.jvm.JvmField

data class TicketItemChanges(
    @JvmField
    var added: Boolean,

    @JvmField
    var quantity: ItemQuantity,

    @JvmField
    var quantityWhenTicketActivated: ItemQuantity = ITEM_QUANTITY_UNSET
) {
    companion object {
        /**
         * Makes this a static field Java can read without the Companion accessor.
         */
        @JvmField
        val ITEM_QUANTITY_UNSET: ItemQuantity = ItemQuantity(-1)
    }
}
