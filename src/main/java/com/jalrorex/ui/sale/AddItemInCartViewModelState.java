/*
 * Interface extending UiState that declares no members of its own.
 */
package com.jalrorex.ui.sale;

import com.jalrorex.presentation.viewmodels.UiState;

public interface AddItemInCartViewModelState extends UiState {

}
