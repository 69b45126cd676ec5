/*
 * Marker interface extending UiState with no members.
 */
package com.jalrorex.ui.sale;

import com.jalrorex.presentation.viewmodels.UiState;

public interface SoldByUiState extends UiState {
}
