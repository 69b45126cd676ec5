/*
 * Marker UiState type; it declares nothing beyond UiState.
 */
package com.jalrorex.ui.sale.invoice;

import com.jalrorex.presentation.viewmodels.UiState;

public interface SendAsInvoiceUiState extends UiState {
}
