package com.jalrorex.ui.sale

/** The item and its options are chosen: the screen adds it to the cart and closes. */
data object AddItemToCartAndFinish : AddItemInCartViewModelState

/** The item, its options and prices are being read. */
data object Loading : AddItemInCartViewModelState
