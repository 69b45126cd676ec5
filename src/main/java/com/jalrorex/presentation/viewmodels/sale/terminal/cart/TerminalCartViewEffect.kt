/*
 * Names the two one-off effects the terminal cart can emit, neither carrying data.
 */
package com.jalrorex.presentation.viewmodels.sale.terminal.cart

import com.jalrorex.presentation.viewmodels.ViewEffect

sealed class TerminalCartViewEffect : ViewEffect {
    object ShowCart : TerminalCartViewEffect()
    object StartCardRead : TerminalCartViewEffect()
}
