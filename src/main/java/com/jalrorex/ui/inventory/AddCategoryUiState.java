/*
 * Marker UiState type with no members; Loading implements it.
 */
package com.jalrorex.ui.inventory;

import com.jalrorex.presentation.viewmodels.UiState;

public interface AddCategoryUiState extends UiState {

}
