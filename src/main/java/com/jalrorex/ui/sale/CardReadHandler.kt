/*
 * Routes one card read to one of four outcomes, checked in order: a forced PIN debit alert, a
 * not-debit prompt for non-swiped cards in PIN debit mode, a gift card load, or normal processing
 * behind a processing overlay. Dialog callbacks are companion helpers that take the activity as an
 * argument. Both retry helpers dismiss the dialog, clear transparent views and restart the reader.
 */
package com.jalrorex.ui.sale

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.handleLoadGiftCardRequest
import com.jalrorex.presentation.dialog.promptCardIsNotDebitCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.promptCardIsNotDebitCard
import kotlinx.coroutines.launch

/**
 * Handles a card read by the reader: checks the PIN debit and gift card load rules,
 * otherwise blocks the UI and hands the card on for processing.
 */
class CardReadHandler(
    private val activity: CheckoutActivity,
    private val card: CreditCard?
) {

    /**
     * The when branches are tested top to bottom, so a card caught by the forced PIN rule never
     * reaches the gift card or processing branches.
     */
    fun run() {
        when {
            activity.isForcedPinDebitOrIsNotDebitCardOnForcePin(card) -> {
                activity.showAlertDialog(
                    R.string.unable_to_process,
                    R.string.pin_debit_only_alert_msg
                ) { dialog, _ -> onPinDebitAlertRetry(activity, dialog) }
            }

            // Only cards that were not mag swiped reach this prompt. A null card, or a swiped
            // non-debit card in PIN debit mode, falls through to the gift card check and then to
            // normal processing.
            card != null && activity.isPinDebitMode() && !card.isMagSwipe && !activity.isPinDebitCard(card) -> {
                promptCardIsNotDebitCard(
                    activity,
                    activity.dialogCreator,
                    activity.generalApi,
                    { dialog -> onNotDebitCardConfirmed(activity, card, dialog) },
                    { dialog -> onNotDebitCardCancelled(activity, dialog) }
                )
            }

            // In gift card load mode, a null card shows a swipe error with a retry option instead
            // of attempting the load.
            activity.mTransactionMode == TransactionMode.GIFT_CARD_LOAD -> {
                if (card != null) {
                    activity.handleLoadGiftCardRequest(card)
                } else {
                    activity.showAlertDialog(
                        R.string.error,
                        R.string.card_swipe_error_message
                    ) { dialog, _ -> onSwipeErrorRetry(activity, dialog) }
                }
            }

            else -> {
                // View 블로킹 — 카드 읽기 완료 후 처리 시작
                val overlayConfig = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                    .build(activity.resources)
                activity.overlayDialogManager.showOverlayDialog(overlayConfig, null)
                NABLog.d(CheckoutActivity.TAG, "onCardRead - blocking ui before we process card")
                // Reached with whatever the reader produced, including a null card when no earlier
                // branch matched.
                activity.processCreditCard(card)
            }
        }
    }

    companion object {
        private fun onPinDebitAlertRetry(activity: CheckoutActivity, dialog: DialogInterface) {
            dialog.dismiss()
            activity.removeAllTransparentView()
            // The reader restart is launched on the io dispatcher, so the dialog callback on the
            // main thread returns at once.
            activity.lifecycleScope.launch(activity.coroutineDispatchers.io) {
                activity.mReaderFactory.startReader()
            }
        }

        private fun onNotDebitCardConfirmed(
            activity: CheckoutActivity,
            card: CreditCard,
            dialog: DialogInterface
        ) {
            // Leaves PIN debit mode before paying, so the same card is then handled as a credit
            // card payment.
            activity.exitPinDebitMode()
            activity.handleCreditCardPayment(card)
        }

        /**
         * Cancelling also leaves PIN debit mode, but unlike the retry helpers it neither dismisses
         * the dialog here nor restarts the reader.
         */
        private fun onNotDebitCardCancelled(activity: CheckoutActivity, dialog: DialogInterface) {
            activity.exitPinDebitMode()
            activity.removeAllTransparentView()
        }

        private fun onSwipeErrorRetry(activity: CheckoutActivity, dialog: DialogInterface) {
            dialog.dismiss()
            activity.removeAllTransparentView()
            activity.lifecycleScope.launch(activity.coroutineDispatchers.io) {
                activity.mReaderFactory.startReader()
            }
        }
    }
}
