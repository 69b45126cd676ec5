/*
 * Marker UiState type; InitialStateDiscount implements it.
 */
package com.jalrorex.ui.inventory;

import com.jalrorex.presentation.viewmodels.UiState;

public interface DiscountUiState extends UiState {

}
