package com.jalrorex.ui.sale.invoice

/** Nothing sent yet. */
data object InitialStateInvoice : SendAsInvoiceUiState

/** The invoice receipt was created and sent to the customer. */
data object ReceiptSendSuccessful : SendAsInvoiceUiState
