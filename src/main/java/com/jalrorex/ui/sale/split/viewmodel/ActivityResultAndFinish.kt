package com.jalrorex.ui.sale.split.viewmodel

/**
 * UI state that sets the split tender result and closes the credit screen: an approval without a
 * transaction response, or a declined payment that was not PIN debit.
 */
internal data object ActivityResultAndFinish : SplitTenderUIState
