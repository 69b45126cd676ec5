/*
 * Turns each SplitTenderUIState from the view model into a call on SplitTenderCreditActivity.
 * Depending on the state, it finishes with a result, feeds a card back into
 * processSplitCreditCard, opens the tip and signature screen after approval, or runs PIN-debit
 * approval. The initial state does nothing.
 */
package com.jalrorex.ui.sale.split

import androidx.core.os.bundleOf
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.ui.factory.ActionFactory
import com.jalrorex.ui.sale.split.viewmodel.ActivityResultAndFinish
import com.jalrorex.ui.sale.split.viewmodel.InitialSplitTenderState
import com.jalrorex.ui.sale.split.viewmodel.NavigateToNextScreenAfterApproval
import com.jalrorex.ui.sale.split.viewmodel.PinDebitApproved
import com.jalrorex.ui.sale.split.viewmodel.PinDebitApprovedWithAction
import com.jalrorex.ui.sale.split.viewmodel.SplitTenderData
import com.jalrorex.ui.sale.split.viewmodel.SplitTenderUIState
import kotlinx.coroutines.flow.FlowCollector

internal class UiStateCollector(
    private val activity: SplitTenderCreditActivity
) : FlowCollector<SplitTenderUIState> {
    override suspend fun emit(value: SplitTenderUIState) {
        when (value) {
            is ActivityResultAndFinish -> {
                activity.setActivityResult()
                activity.finish()
            }
            is PinDebitApproved ->
                activity.onPinDebitApproved(
                    activity,
                    value.transactionId,
                    value.paymentAmount
                )

            is SplitTenderData ->
                activity.processSplitCreditCard(value.handleCreditCardPaymentSplit)

            is NavigateToNextScreenAfterApproval -> {
                // Partial authorization selects which tip and signature activity opens.
                val isPartialAuthorization =
                    activity.isPartialAuthorization(value.transaction)
                val tipSignActivityByTheme =
                    TipSignActivityFactory.getTipSignActivityByTheme(
                        "",
                        isPartialAuthorization
                    )

                // The amount goes under the same "paymentAmount" key that the split screen reads.
                // toPlainString avoids exponent form, so 1E+2 is sent as "100".
                activity.navigateNextScreenAfterApproval(
                    tipSignActivityByTheme,
                    value.transactionId,
                    bundleOf("paymentAmount" to value.paymentAmount.toPlainString()),
                    false
                )
            }

            is PinDebitApprovedWithAction -> {
                // This variant builds the approval-and-finish action from the activity and hands
                // it to onPinDebitApproved.
                val action =
                    ActionFactory.getInvokePinDebitApprovalResultAndFinishAction(
                        activity
                    )
                activity.onPinDebitApproved(action)
            }
            is InitialSplitTenderState -> {}
        }
    }
}
