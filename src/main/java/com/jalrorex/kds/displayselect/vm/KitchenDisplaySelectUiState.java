/*
 * Marker type that adds nothing to UiState, so implementers only tag themselves as display-select
 * state.
 */
package com.jalrorex.kds.displayselect.vm;

import com.jalrorex.presentation.viewmodels.UiState;

public interface KitchenDisplaySelectUiState extends UiState {
}
