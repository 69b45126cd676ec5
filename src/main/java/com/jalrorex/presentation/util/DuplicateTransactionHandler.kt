/*
 * Decides whether a transaction response counts as a duplicate and resolves it by voiding through
 * the supplied VoidAction or by continuing. When the auto-void setting is on, it voids at once.
 * Otherwise it prompts the user and routes the answer through handleDuplicateChoice. Choosing to
 * continue sets continueWithDupe, after which isDuplicateResponse returns false for every later
 * response checked by this handler. The settings and general APIs come from Koin through inject,
 * which resolves them lazily on first use.
 */
package com.jalrorex.presentation.util

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.presentation.dialog.promptPossibleDuplicateTransaction

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DuplicateTransactionHandler(
    val dialogCreator: DialogCreator,
    val voidAction: VoidAction,
) : KoinComponent {

    private val generalApi: GeneralApi by inject()
    private val settingsApi: SettingsApi by inject()

    @VisibleForTesting
    var continueWithDupe: Boolean = false

    /**
     * Returns false for a null response, and for every response once the user has chosen to
     * continue, whatever the response's own duplicate flag says.
     */
    fun isDuplicateResponse(response: TransactionResponse?): Boolean {
        return !continueWithDupe && response != null && response.isDuplicate()
    }

    @VisibleForTesting
    fun performContinueAction(continueAction: Runnable) {
        // The flag is set before the action runs, so any response checked during or after
        // continueAction passes isDuplicateResponse.
        continueWithDupe = true
        continueAction.run()
    }

    @VisibleForTesting
    fun performVoidAction(response: TransactionResponse, failureAction: Runnable) {
        // The response's transaction, which may be null, is handed to the void step together with
        // the failure action.
        voidAction(response.transaction, failureAction)
    }

    /**
     * As a fun interface, the void step can be supplied as a lambda.
     */
    fun interface VoidAction {
        operator fun invoke(transaction: ReceiptTransaction?, failureAction: Runnable)
    }

    companion object {
        private fun handleDuplicateChoice(
            response: TransactionResponse,
            handler: DuplicateTransactionHandler,
            runnable: Runnable,
            duplicateApproved: Boolean,
        ) {
            if (duplicateApproved) {
                // Both the response and the handler are marked before the continue action runs.
                response.userDecidedToProceedWithDuplicateTransaction = true
                handler.performContinueAction(runnable)
            } else {
                // On decline, the runnable given as continueAction becomes the void's
                // failureAction.
                handler.performVoidAction(response, runnable)
            }
        }
    }

    fun showDuplicateDialog(context: Context, response: TransactionResponse, continueAction: Runnable) {
        NABLog.e(GenericException(), true)
        // With auto-void on, the user action is recorded and voiding starts without a prompt,
        // again passing continueAction as the failure action.
        if (settingsApi.autoVoidDupeTransactionsEnabled) {
            generalApi.appendMappedUserAction(UserActions.ACTION_AUTO_VOID_DUPE_TRANSACTION)
            performVoidAction(response, continueAction)
        } else {
            promptPossibleDuplicateTransaction(context, dialogCreator) { duplicateApproved ->
                handleDuplicateChoice(response, this, continueAction, duplicateApproved)
            }
        }
    }
}
