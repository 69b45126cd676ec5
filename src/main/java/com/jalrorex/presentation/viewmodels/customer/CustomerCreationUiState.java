/*
 * Marker subtype of UiState for customer creation; LoadingCreateCustomer implements it.
 */
package com.jalrorex.presentation.viewmodels.customer;

import com.jalrorex.presentation.viewmodels.UiState;

public interface CustomerCreationUiState extends UiState {
}
