/*
 * Wraps the TerminalCartState that TerminalCartViewModel copies and replaces on every change.
 */
package com.jalrorex.presentation.viewmodels.sale.terminal.cart

import com.jalrorex.presentation.viewmodels.ViewModelState

data class TerminalCartViewModelState(
    override val viewState: TerminalCartState,
) : ViewModelState<TerminalCartState>
