/*
 * Marker for transaction summary UI states; it adds nothing to UiState.
 */
package com.jalrorex.tasks.transaction;

import com.jalrorex.presentation.viewmodels.UiState;

public interface TransactionSummaryUIState extends UiState {

}
