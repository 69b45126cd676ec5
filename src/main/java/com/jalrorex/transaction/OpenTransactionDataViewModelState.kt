/*
 * UI state whose fields all default to zero or null, so calling the constructor with no arguments
 * yields a blank state.
 */
package com.jalrorex.transaction

import com.jalrorex.presentation.viewmodels.UiState

data class OpenTransactionDataViewModelState(
    val updateTime: Long = 0L,
    val showProcessing: Boolean? = null,
    val batchCloseResponse: BatchCloseResponse? = null,
    val batchCloseDetailsResponse: BatchCloseDetailsResponse? = null
) : UiState {
}
