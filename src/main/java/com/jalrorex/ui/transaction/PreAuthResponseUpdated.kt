/*
 * A UI state that holds the completed pre-auth response, which stays null until one arrives.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.api.TransactionResponse

data class PreAuthResponseUpdated(
	val preAuthResponse: TransactionResponse? = null
) : CompletePreAuthUiState
