/*
 * Lists one-shot cart ViewEffect outcomes as a sealed hierarchy. CloseActiveTicket requires a
 * non-null Receipt, PromptRemoveItem carries an item, and the others carry nothing.
 */
package com.jalrorex.presentation.viewmodels.sale.cart

import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.presentation.viewmodels.ViewEffect

sealed class CartViewEffect: ViewEffect {
    object PromptClearCart: CartViewEffect()
    data class PromptRemoveItem(val item: SaleTransactionItem): CartViewEffect()
    data class CloseActiveTicket(val receipt: Receipt): CartViewEffect()
    object OpenCheckout: CartViewEffect()
}
