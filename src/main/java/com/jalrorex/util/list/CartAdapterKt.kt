/*
 * Builds the cart list for a CartAdapter in a coroutine tied to the lifecycle owner. It fetches
 * the cart items and loads each item's prices on the io dispatcher. It appends the discounts after
 * all the sale items, then hands the finished list to the adapter on the main dispatcher.
 */
@file:JvmName("CartAdapterKt")

package com.jalrorex.util.list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.domain.util.CoroutineDispatchers

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun refreshCartItemListAsync(lifecycleOwner: LifecycleOwner,
                             adapter: CartAdapter,
                             inventoryApi: InventoryApi,
                             dispatchers: CoroutineDispatchers) {
    // lifecycleScope is cancelled when the owner is destroyed, so a refresh still in flight at
    // that point never reaches the adapter.
    lifecycleOwner.lifecycleScope.launch {
        val cartItems = CartApi.getCartItems()
        val cartListItems = arrayListOf<CartListItem>()

        // Prices are loaded one item at a time on the IO dispatcher.
        for (cartItem in cartItems) {
            val itemPrices = withContext(dispatchers.io) {
                inventoryApi.getItemPrices(cartItem)
            }
            cartListItems.add(CartListItem(cartItem, itemPrices))
        }

        val discounts = CartApi.getCartDiscounts()

        for (discount in discounts) {
            cartListItems.add(CartListItem(discount))
        }

        withContext((dispatchers.main)) {
            adapter.refresh(cartListItems)
        }
    }
}
