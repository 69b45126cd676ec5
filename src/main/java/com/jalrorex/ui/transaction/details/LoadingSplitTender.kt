/*
 * Progress state whose message is a string resource id.
 */
package com.jalrorex.ui.transaction.details

data class LoadingSplitTender(val message: Int) : SplitTenderPaymentDetailUiState
