package com.jalrorex.api.model

import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.util.ApplicationScope

import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.get

/**
 * Clearing runs in a coroutine on ApplicationScope, so the cart may still hold items when this
 * returns.
 */
fun TerminalCart.clearAsyncFromLegacy() {
    ApplicationScope.launch {
        clear()
    }
}

fun clearCart(
    settings: SettingsApi = get(SettingsApi::class.java),
    retailCart: Cart = get(Cart::class.java),
    terminalCart: Cart = get(TerminalCart::class.java)
) {
    // The cart to clear is picked from the theme before the coroutine starts.
    val cart = when (settings.appBusinessTheme) {
        // RETAIL and QSR share the retail cart, and only TERMINAL uses the terminal cart.
        AppBusinessTheme.RETAIL, AppBusinessTheme.QSR -> retailCart
        AppBusinessTheme.TERMINAL -> terminalCart
    }
    ApplicationScope.launch {
        cart.clear()
    }
}
