/*
 * Serves as a no-argument callback for cart changes. It sets the cart button's visibility from the
 * device type and the cart's item count, then redraws both adapters.
 */
package com.jalrorex.ui.inventory.search

import android.view.View
import com.jalrorex.api.CartApi
import com.jalrorex.util.Extensions

/**
 * Updates the cart button and refreshes the list and grid adapters after the cart changes.
 */
internal class CartChangedRefresher(private val fragment: ItemSearchFragment) : () -> Unit {
    override fun invoke() {
        // Tablets hide the button whatever the cart holds.
        if (fragment.deviceUtil.isTablet()) {
            fragment.binding.cartButton.visibility = View.GONE
        } else {
            if (CartApi.getTotalItemCount() == 0) {
                fragment.binding.cartButton.visibility = View.GONE
            } else {
                fragment.binding.cartButton.visibility = View.VISIBLE
                Extensions.formatCartQuantity(fragment.binding.cartQuantity, CartApi.getCartItems())
            }
        }
        // Both adapters are notified on every path, so rows show the new cart state whatever the
        // button does.
        fragment.searchAdapter.notifyDataSetChanged()
        fragment.gridAdapter.notifyDataSetChanged()
    }
}
