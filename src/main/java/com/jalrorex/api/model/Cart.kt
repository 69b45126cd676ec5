package com.jalrorex.api.model

import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import kotlinx.coroutines.flow.StateFlow
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.AppBusinessTheme
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent.get

interface Cart {
    /**
     * The default reads the shared CartApi state, so every implementation that keeps it returns
     * the same list regardless of its own fields.
     */
    fun getItems(): MutableList<SaleTransactionItem> {
        return CartApi.getCartItems()
    }

    val itemCount: Int
    val discounts: StateFlow<List<Discount>>

    val calculatedAmounts: StateFlow<CalculatedAmounts>

    suspend fun addDiscount(
        discount: Discount,
        applyNow: Boolean = true
    )

    /**
     * Unlike the other mutators this has a default body, so implementations inherit the CartApi
     * tip update unless they override it.
     */
    suspend fun addTip(
        money: Money,
        applyNow: Boolean = true
    ) {
        CartApi.setTip(money, applyNow)
    }

    fun calculateAmounts()

    suspend fun clear()

    fun removeDiscount(
        discount: Discount,
        applyNow: Boolean = true
    )

    suspend fun removeItem(item: SaleTransactionItem)

    suspend fun setServiceFeeEnabled(enabled: Boolean)
}

/**
 * Clears at once, on the caller's thread: a clear left to a coroutine could run after the caller
 * had filled the shared cart again (a reopened ticket, the next sale) and empty it.
 */
fun TerminalCart.clearFromLegacy() {
    runBlocking {
        clear()
    }
}

fun clearCart(
    settings: SettingsApi = get(SettingsApi::class.java),
    retailCart: Cart = get(Cart::class.java),
    terminalCart: Cart = get(TerminalCart::class.java)
) {
    // The cart to clear is picked from the theme; it is cleared at once, as clearFromLegacy does.
    val cart = when (settings.appBusinessTheme) {
        // RETAIL and QSR share the retail cart, and only TERMINAL uses the terminal cart.
        AppBusinessTheme.RETAIL, AppBusinessTheme.QSR -> retailCart
        AppBusinessTheme.TERMINAL -> terminalCart
    }
    runBlocking {
        cart.clear()
    }
}
