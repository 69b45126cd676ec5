/*
 * UiState subtype implemented by InitialSplitTenderState and PinDebitApprovedWithAction.
 */
package com.jalrorex.ui.sale.split.viewmodel;

import com.jalrorex.presentation.viewmodels.UiState;

public interface SplitTenderUIState extends UiState {


}
