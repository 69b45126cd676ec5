/*
 * Pairs the screen's ViewState with a sale transaction that defaults to null.
 */
package com.jalrorex.presentation.viewmodels.tipssign

import com.jalrorex.api.model.SaleTransactionData

internal data class InternalState(
    val viewState: ViewState,
    val saleTransactionData: SaleTransactionData? = null
)
