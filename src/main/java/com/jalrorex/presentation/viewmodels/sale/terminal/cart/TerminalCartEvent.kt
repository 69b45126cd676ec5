/*
 * Lists, as a closed set, the inputs a terminal cart view model can receive; only two carry data:
 * a new charge amount and the tax switch's state.
 */
package com.jalrorex.presentation.viewmodels.sale.terminal.cart

import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.viewmodels.ViewModelEvent

sealed class TerminalCartEvent : ViewModelEvent {
    object RefreshCartTotalAndStartCardRead : TerminalCartEvent()
    data class UpdateChargeAmount(val chargeAmount: Money) : TerminalCartEvent()
    data class TaxStateChanged(val enabled: Boolean) : TerminalCartEvent()
    object ClearCart : TerminalCartEvent()
    object CartButtonPressed : TerminalCartEvent()
}
