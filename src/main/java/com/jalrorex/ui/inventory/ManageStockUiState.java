/*
 * Marker interface extending UiState with no members of its own.
 */
package com.jalrorex.ui.inventory;

import com.jalrorex.presentation.viewmodels.UiState;

public interface ManageStockUiState extends UiState {
}
