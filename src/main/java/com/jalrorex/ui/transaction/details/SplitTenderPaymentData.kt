/*
 * Idle state that can hold the response of a successful void.
 */
package com.jalrorex.ui.transaction.details

import com.jalrorex.api.TransactionResponse

data class SplitTenderPaymentData(
  val voidProcessResponse: TransactionResponse? = null
) : SplitTenderPaymentDetailUiState
