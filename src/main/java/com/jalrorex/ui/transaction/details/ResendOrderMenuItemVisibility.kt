package com.jalrorex.ui.transaction.details

import android.view.Menu
import ban.card.payanywhere.R

/**
 * Makes the "Resend Order to Kitchen" menu item visible, if the menu has it.
 */
class ResendOrderMenuItemVisibility(
    private val menu: Menu
) {
    /**
     * The safe call makes this a no-op for menus inflated without the resend item.
     */
    suspend operator fun invoke() {
        menu.findItem(R.id.resend_order_to_kitchen)?.isVisible = true
    }
}
