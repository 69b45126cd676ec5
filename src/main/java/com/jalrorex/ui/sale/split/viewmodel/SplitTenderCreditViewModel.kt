/*
 * Turns card-read and payment-approval results into split-tender UI states, published through
 * updateUiState from BaseViewModel. handleCreditCardPaymentSplit checks a read card before
 * publishing it. handlePaymentApprovedNavigation picks the next state from three inputs: the
 * approval flag, the PIN debit flag, and whether a transaction response exists. Neither method
 * reads the current state; each only replaces it or posts a dialog effect.
 */
package com.jalrorex.ui.sale.split.viewmodel

import android.content.Context

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect

class SplitTenderCreditViewModel(
    viewModelContext: Context,
    viewModelDispatchers: CoroutineDispatchers
) : BaseViewModel<SplitTenderUIState>(
    context = viewModelContext,
    dispatchers = viewModelDispatchers,
) {

    override fun initialState(): InitialSplitTenderState = InitialSplitTenderState.INSTANCE

    fun handleCreditCardPaymentSplit(
        creditCard: CreditCard?
    ){
        // A null card is ignored, so there is no state change and no dialog effect.
        if (creditCard == null) return

        when (creditCard.inputType) {
            InputType.EMV -> {
                // An EMV read with empty ICC data only posts a dismiss-dialog effect and keeps the
                // current state. Other input types skip this check.
                if (creditCard.iccData.isEmpty()) {
                    postViewEffect(DialogViewEffect(DialogContent.DismissDialogContent))
                    return
                }
            }

            else -> Unit
        }
        updateUiState { SplitTenderData(creditCard) }
    }

    fun handlePaymentApprovedNavigation(
        isPaymentApproved: Boolean,
        isPinDebitTransaction: Boolean,
        transactionResponse: TransactionResponse?,
        paymentAmount: Money,
        receiptTransaction: ReceiptTransaction?
    ) {
        if (isPaymentApproved) {
            // Both approved states below need transactionId, so an approval without a response
            // falls back to ActivityResultAndFinish.
            if (transactionResponse == null) {
                updateUiState { ActivityResultAndFinish }
                return
            }
            // PIN debit is checked before the general approved case, and its state omits the
            // receipt transaction.
            if (isPinDebitTransaction) {
                updateUiState {
                    PinDebitApproved(
                        paymentAmount = paymentAmount,
                        transactionId = transactionResponse.transactionId
                    )
                }
                return
            }

            updateUiState {
                NavigateToNextScreenAfterApproval(
                    paymentAmount = paymentAmount,
                    transactionId = transactionResponse.transactionId,
                    transaction = receiptTransaction
                )
            }
        } else {
            //handle pin debit transaction
            if (isPinDebitTransaction) {
                // When the payment is not approved, PIN debit maps to PinDebitApprovedWithAction
                // and anything else maps to ActivityResultAndFinish. In both cases the response,
                // amount and receipt are unused.
                updateUiState { PinDebitApprovedWithAction.INSTANCE }
            } else {
                updateUiState { ActivityResultAndFinish }
            }
        }
    }
}
