/*
 * Immutable snapshot of the terminal cart screen: the cdRowsVisible and cdEnabled flags, tax
 * switch, calculated totals and charge amount, with no defaults.
 */
package com.jalrorex.presentation.viewmodels.sale.terminal.cart

import com.jalrorex.api.model.CalculatedAmounts
import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.viewmodels.ViewModelViewState

data class TerminalCartState(
    val cdRowsVisible: Boolean,
    val cdEnabled: Boolean,
    val taxEnabled: Boolean,
    val calculatedTotals: CalculatedAmounts,
    val chargeAmount: Money
) : ViewModelViewState
