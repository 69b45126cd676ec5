/*
 * Holds the sale view state, defaulting to a newly constructed SaleViewState.
 */
package com.jalrorex.presentation.viewmodels.sale

import com.jalrorex.presentation.viewmodels.ViewModelState

data class SaleState(override val viewState: SaleViewState = SaleViewState()) :
    ViewModelState<SaleViewState>
