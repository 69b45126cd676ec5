/*
 * Builds the overlay dialog shown after a sale succeeds and puts it into the view model's UI
 * state, replacing any ordinary dialog. A partial approval gets the due and authorized amounts and
 * two choices: accept another payment, or decline. A full approval gets a single continue button
 * and optional tokenization text. The accept or continue button reports the success through a flag
 * shared with the caller, so that this button and the caller's timeout report it at most once
 * between them.
 */
package com.jalrorex.ui.semiintegration

import ban.card.payanywhere.R
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.ui.semiintegration.SemiIntegrationViewModel.SemiIntegrationUiState
import java.util.concurrent.atomic.AtomicBoolean

internal class OverlayContentAction(
    private val partial: Boolean,
    private val response: TransactionResponse,
    private val card: CreditCard,
    private val model: SemiIntegrationViewModel,
) {
    /**
     * The flag is shared with the caller's timeout; whichever of the two sets it first reports the
     * success, and the other does nothing.
     */
    suspend operator fun invoke(successNotified: AtomicBoolean) {
        // Marks the overlay as handled so the timeout does not notify on its own.
        fun markAndRecord() {
            // Only the first of the button and the timeout to set the flag reports the success.
            if (successNotified.compareAndSet(false, true)) model.notifyTransactionSuccess(response, card)
        }
        val content = if (partial) {
            // When the transaction is not a ReceiptCreditCardTransaction, the safe cast gives null
            // and both amounts below fall back to Money(0).
            val amounts = response.transaction as? ReceiptCreditCardTransaction
            val dueAmount: Money = amounts?.dueAmount ?: Money(0)
            val authorizedAmount: Money = amounts?.authorizedAmount ?: Money(0)
            // Decline rejects the partial payment and restores cash discounting. It leaves the
            // shared flag unset, so it does not stop the caller's timeout from reporting success.
            OverlayDialogContent(
                config = OverlayDialogType.PARTIAL_APPROVAL,
                title = stringRes(R.string.due_s, dueAmount.toDollarString()),
                subtitle = stringRes(
                    R.string.partial_approved_due_message,
                    authorizedAmount.toDollarString(),
                ),
                tertiaryTitle = if (card.isEmv) stringRes(R.string.emv_remove_card) else null,
                action1Text = stringRes(R.string.accept_another_payment),
                action2Text = stringRes(R.string.decline_transaction),
                action1 = ::markAndRecord,
                action2 = {
                    model.rejectPartialPayment(card, response)
                    model.restoreCashDiscountingState()
                },
            )
        } else {
            OverlayDialogContent(
                config = OverlayDialogType.APPROVED,
                subtitle = if (card.isEmv) stringRes(R.string.emv_remove_card) else null,
                tertiaryTitle = response.tokenizationResponse?.let {
                    // Only the response code "APR" picks the success text; any other non-null code
                    // shows the failure text, and a null code leaves the tertiary line out.
                    stringRes(
                        when (it) {
                            "APR" -> R.string.tokenization_success
                            else -> R.string.tokenization_failed
                        },
                    )
                },
                action1Text = stringRes(R.string.continue_caps),
                action1 = ::markAndRecord,
            )
        }
        // Setting dialogContent to null here removes any ordinary dialog still in the state, so
        // only the overlay is shown.
        model.updateUiState { withOverlayContent(content) }
    }

    companion object {
        private fun SemiIntegrationUiState.withOverlayContent(content: OverlayDialogContent) =
            copy(overlayDialogContent = content, dialogContent = null)
    }
}
