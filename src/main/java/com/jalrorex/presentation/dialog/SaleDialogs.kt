package com.jalrorex.presentation.dialog

import android.content.Context
import android.content.DialogInterface
import com.jalrorex.api.GeneralApi
import com.jalrorex.core_ui.util.CommonDialogCreator
import com.jalrorex.domain.common.UserActions
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import org.koin.java.KoinJavaComponent

/**
 * Returns a dialog content instance to prompt the cashier/operator when a possibly duplicate transaction is detected.
 * The [positiveAction] and [negativeAction] are invoked when the respective buttons from dialog are tapped.
 *
 * # Buttons
 * - Continue
 * - Void
 *
 * @param positiveAction the positive action invoked when the operator chooses the positive/proceed option.
 * @param negativeAction the negative action invoked when the operator chooses the negative/void option.
 *
 * @return DialogContent ready to display
 */
fun getPossibleDuplicateTransactionDialogContent(
    positiveAction: (DialogInterface) -> Unit,
    negativeAction: (DialogInterface) -> Unit
): DialogContent {
    // Both duplicate dialogs share a title and record the same proceed and void actions. Only the
    // message and button labels differ.
    return DialogContent.AlertDialogContent(
        title = stringRes(R.string.duplicate),
        message = stringRes(R.string.possible_duplicate_msg),
        positiveButtonText = stringRes(R.string.continue_lower_case),
        negativeButtonText = stringRes(R.string.void_),
        positiveAction = { onPossibleDuplicateProceedClicked(it, positiveAction) },
        negativeAction = { onPossibleDuplicateVoidClicked(it, negativeAction) },
    )
}

/**
 * Returns a dialog content instance asking the cashier/operator whether to proceed with a duplicate transaction.
 * The [positiveAction] and [negativeAction] are invoked when the respective buttons from dialog are tapped.
 *
 * # Buttons
 * - Yes
 * - No
 *
 * @param positiveAction the positive action invoked when the operator chooses the positive/proceed option.
 * @param negativeAction the negative action invoked when the operator chooses the negative/void option.
 *
 * @return DialogContent ready to display
 */
fun getProceedWithDuplicateTransactionDialogContent(
    positiveAction: (DialogInterface) -> Unit,
    negativeAction: (DialogInterface) -> Unit
): DialogContent {
    return DialogContent.AlertDialogContent(
        title = stringRes(R.string.duplicate),
        message = stringRes(R.string.duplicate_proceed_prompt),
        positiveButtonText = stringRes(R.string.yes),
        negativeButtonText = stringRes(R.string.no),
        positiveAction = { onDuplicateProceedPositiveClicked(it, positiveAction) },
        negativeAction = { onDuplicateProceedNegativeClicked(it, negativeAction) },
    )
}

/**
 * Called when the user clicks the positive option, continue button on the dialog
 */
private fun onPossibleDuplicateProceedClicked(dialog: DialogInterface, positiveAction: (DialogInterface) -> Unit) {
    // The choice is recorded before the caller's action runs, so it is logged even if that action
    // throws.
    reportDuplicateTransactionAction(true)
    positiveAction(dialog)
}

/**
 * Called when the user clicks the negative option, void button on the dialog
 */
private fun onPossibleDuplicateVoidClicked(dialog: DialogInterface, negativeAction: (DialogInterface) -> Unit) {
    reportDuplicateTransactionAction(false)
    negativeAction(dialog)
}

/**
 * Called when the user clicks the positive option, yes on the dialog
 */
private fun onDuplicateProceedPositiveClicked(dialog: DialogInterface, positiveAction: (DialogInterface) -> Unit) {
    // Yes records the same proceed action as Continue on the other duplicate dialog.
    reportDuplicateTransactionAction(true)
    positiveAction(dialog)
}

/**
 * Called when the user clicks the negative option, no button on the dialog
 */
private fun onDuplicateProceedNegativeClicked(dialog: DialogInterface, negativeAction: (DialogInterface) -> Unit) {
    // No records the same void action as Void on the other duplicate dialog.
    reportDuplicateTransactionAction(false)
    negativeAction(dialog)
}

/**
 * Called when the user clicks the positive button on the debit run as credit dialog
 */
private fun onDebitRunAsCreditClicked(
    generalApi: GeneralApi,
    runAsCredit: (DialogInterface) -> Unit,
    dialog: DialogInterface
) {
    // The choice is recorded before the caller's closure runs.
    generalApi.appendMappedUserAction(UserActions.ACTION_SELECT_DEBIT_RUN_AS_CREDIT)
    runAsCredit(dialog)
}

/**
 * Called when the user clicks the negative button on the debit run as credit dialog
 */
private fun onDebitUseAnotherPaymentClicked(
    generalApi: GeneralApi,
    useAnotherPaymentMethod: (DialogInterface) -> Unit,
    dialog: DialogInterface
) {
    generalApi.appendMappedUserAction(UserActions.ACTION_SELECT_DEBIT_USE_ANOTHER_PAYMENT_METHOD)
    useAnotherPaymentMethod(dialog)
}

// Prompting

/**
 * Prompts the cashier/operator that the card is not a debit card.
 *
 * @param context the context
 * @param dialogCreator the dialog creator
 * @param generalApi the General API used to record the operator's choice
 * @param runAsCredit the closure called if the operator selects the run as credit option
 * @param useAnotherPaymentMethod the closure called if the operator selects to use another method of payment
 */
fun promptCardIsNotDebitCard(
    context: Context,
    dialogCreator: CommonDialogCreator,
    generalApi: GeneralApi = KoinJavaComponent.get(GeneralApi::class.java),
    runAsCredit: (DialogInterface) -> Unit,
    useAnotherPaymentMethod: (DialogInterface) -> Unit
) {
    // By default, generalApi is resolved from Koin on each call. Positive runs as credit; negative
    // switches payment method.
    DialogContent.AlertDialogContent(
        title = stringRes(R.string.debit),
        message = stringRes(R.string.pin_not_present_msg),
        positiveButtonText = stringRes(R.string.run_as_credit),
        negativeButtonText = stringRes(R.string.use_another_payment_method),
        positiveAction = { onDebitRunAsCreditClicked(generalApi, runAsCredit, it) },
        negativeAction = { onDebitUseAnotherPaymentClicked(generalApi, useAnotherPaymentMethod, it) },
    ).display(context, dialogCreator)
}

/**
 * Shows the possible-duplicate dialog with Continue and Void buttons. The dialog is dismissed
 * before callback gets true for Continue or false for Void. Both choices are recorded through
 * reportDuplicateTransactionAction.
 */
fun promptPossibleDuplicateTransaction(
    context: Context,
    dialogCreator: CommonDialogCreator,
    callback: (isProceedTransaction: Boolean) -> Unit
) {
    getPossibleDuplicateTransactionDialogContent(
        positiveAction = { dialogInterface ->
            dialogInterface.dismiss()
            callback.invoke(true)
        },
        negativeAction = { dialogInterface ->
            dialogInterface.dismiss()
            callback.invoke(false)
        }
    ).display(context, dialogCreator)
}

/**
 * Shows the proceed-with-duplicate dialog with Yes and No buttons. The dialog is dismissed before
 * callback gets true for Yes or false for No. Both choices are recorded through
 * reportDuplicateTransactionAction.
 */
fun promptProceedWithDuplicateTransaction(
    context: Context,
    dialogCreator: CommonDialogCreator,
    callback: (isProceedTransaction: Boolean) -> Unit
) {
    getProceedWithDuplicateTransactionDialogContent(
        positiveAction = { dialogInterface ->
            dialogInterface.dismiss()
            callback.invoke(true)
        },
        negativeAction = { dialogInterface ->
            dialogInterface.dismiss()
            callback.invoke(false)
        }
    ).display(context, dialogCreator)
}

/**
 * Reports action taken by operator when duplicate transaction detected
 */
fun reportDuplicateTransactionAction(
    isProceedTransaction: Boolean,
    generalApi: GeneralApi = KoinJavaComponent.get(GeneralApi::class.java)
) {
    // true records ACTION_SELECT_DUPE_PROCEED; false records ACTION_SELECT_DUPE_VOID.
    if (isProceedTransaction) {
        generalApi.appendMappedUserAction(UserActions.ACTION_SELECT_DUPE_PROCEED)
    } else {
        generalApi.appendMappedUserAction(UserActions.ACTION_SELECT_DUPE_VOID)
    }
}
