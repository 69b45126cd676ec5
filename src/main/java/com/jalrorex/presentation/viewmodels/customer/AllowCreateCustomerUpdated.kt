/*
 * Creation UI state saying whether creating is allowed; defaults to false.
 */
package com.jalrorex.presentation.viewmodels.customer

data class AllowCreateCustomerUpdated(val allow: Boolean = false) : CustomerCreationUiState
