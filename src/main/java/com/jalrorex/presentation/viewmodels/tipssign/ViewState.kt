/*
 * Bundles eight sub-states of the tips and signature screen into one immutable value, so changing
 * any part requires a new instance.
 */
package com.jalrorex.presentation.viewmodels.tipssign

data class ViewState(
    val tipsViewState: TipsViewState,
    val tipsSelectionState: TipsSelectionState,
    val signViewState: SignViewState,
    val signState: SignState,
    val amountViewState: AmountViewState,
    val processingViewState: ProcessingViewState,
    val dialogViewState: DialogViewState,
    val continueViewState: ContinueViewState
)
