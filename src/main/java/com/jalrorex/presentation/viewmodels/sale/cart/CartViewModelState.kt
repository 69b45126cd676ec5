/*
 * Wraps the cart view state, defaulting to a freshly built CartState.
 */
package com.jalrorex.presentation.viewmodels.sale.cart

import com.jalrorex.presentation.viewmodels.ViewModelState

data class CartViewModelState(
    override val viewState: CartState = CartState()
) : ViewModelState<CartState>
