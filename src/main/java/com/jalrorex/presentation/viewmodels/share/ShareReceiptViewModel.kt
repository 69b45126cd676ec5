/*
 * Sends a receipt to email and phone recipients and reports progress through ShareReceiptUiState.
 * In test-drive mode shareReceipt only raises a dialog. Otherwise it clears that dialog, stops if
 * there are no recipients or no transaction, and sends on the IO dispatcher. Each private
 * top-level function returns an altered copy of the state it is given.
 */
package com.jalrorex.presentation.viewmodels.share

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.ShareReceiptResult
import com.jalrorex.api.helpers.ShareReceiptHelper
import com.jalrorex.core.log.NABLogger
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import kotlinx.coroutines.launch

class ShareReceiptViewModel(
    val NABLog: NABLogger,
    val generalApi: GeneralApi,
    val shareReceiptHelper: ShareReceiptHelper,
    context: Context,
    coroutineDispatchers: CoroutineDispatchers
) : BaseViewModel<ShareReceiptUiState>(context, coroutineDispatchers) {
    companion object {
        private val logTag = ShareReceiptViewModel::class.simpleName
    }

    fun shareReceipt(
        emailRecipients: List<String>,
        phoneRecipients: List<String>,
        transaction: ReceiptTransaction?
    ) {
        NABLog.d(
            logTag,
            "shareReceipt(emailRecipients=$emailRecipients, phoneRecipients=$phoneRecipients, transaction=$transaction)"
        )

        if (generalApi.isTestDrive) {
            updateUiState { showTestDrive(this) }
            return
        }
        // The dialog is cleared before the early returns below, so one left from an earlier
        // test-drive call goes away even when nothing is sent.
        updateUiState { hideTestDrive(this) }

        // Sending needs at least one recipient in either list; one email with no phone numbers
        // still goes ahead.
        if (emailRecipients.isEmpty() && phoneRecipients.isEmpty()) return
        if (transaction == null) return

        viewModelScope.launch(dispatchers.io) {
            // This is set inside the coroutine, so processing becomes true only for calls that
            // reach the helper.
            updateUiState { markProcessing(this) }
            val result = shareReceiptHelper.shareReceipt(
                phoneNumbersList = phoneRecipients,
                transaction = transaction,
                emailList = emailRecipients,
                optInLoyaltySms = null,
            )
            // The result's message is stored, processing is set to false and complete to true.
            updateUiState { showResult(result, this) }
        }
    }

    override fun initialState() = ShareReceiptUiState()
}

private fun showTestDrive(
    currentViewModelState: ShareReceiptUiState
): ShareReceiptUiState {
    return currentViewModelState.copy(
        showTestDriveDialog = true
    )
}

private fun hideTestDrive(
    currentViewModelState: ShareReceiptUiState
): ShareReceiptUiState {
    return currentViewModelState.copy(
        showTestDriveDialog = false
    )
}

private fun markProcessing(
    currentViewModelState: ShareReceiptUiState
): ShareReceiptUiState {
    return currentViewModelState.copy(processing = true)
}

private fun showResult(
    result: ShareReceiptResult,
    currentViewModelState: ShareReceiptUiState
): ShareReceiptUiState {
    return currentViewModelState.copy(
        shareReceiptMessage = result.message,
        processing = false,
        complete = true
    )
}
