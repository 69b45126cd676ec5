/*
 * Holds the whole native reports screen state as one immutable value, with general dialog flags
 * plus one sub-state per section, each defaulted so an empty constructor call gives the initial
 * state.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.presentation.viewmodels.UiState

data class NativeReportViewModelState(
    //General States
    val showProcessingDialog: Boolean? = null,
    val showErrorDialog: Boolean = false,
    val showVolumeFilters: Boolean = false,
    // Section States
    val volumeState: VolumeState = VolumeState(),
    val paymentTypesState: PaymentTypesState = PaymentTypesState(),
    val topSellersState: TopSellersState = TopSellersState(),
    val moreState: MoreState = MoreState(),
) : UiState
