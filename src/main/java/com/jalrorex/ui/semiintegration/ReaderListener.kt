/*
 * Turns card reader callbacks into view-model work and overlay dialogs. A card read result takes
 * one of three paths. A successful swipe starts card processing on the IO dispatcher. Any result
 * that arrives while awaitingOnlineResult is set only completes onlineResultDeferred. Every other
 * result goes to onCardReadResult. Status changes run in a viewModelScope coroutine, and most of
 * them replace overlayDialogContent through updateUiState. The action1 of each dialog calls a
 * private helper that sets overlayDialogContent back to null; every helper except the EMV error
 * one restarts the reader first.
 */
package com.jalrorex.ui.semiintegration

import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.model.CreditCard
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.reader.core.SimpleReaderListener
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.ui.semiintegration.SemiIntegrationViewModel.SemiIntegrationUiState
import kotlinx.coroutines.launch

/**
 * Card reader listener for the semi-integration transaction screen.
 *
 * Provides the transaction amount to the reader, and maps reader card read results
 * ([CardReadResult]) and status changes ([ReaderStatus]) to overlay dialogs
 * ([OverlayDialogType]). Card read results that are not handled here are forwarded
 * to [SemiIntegrationViewModel.onCardReadResult].
 */
internal class ReaderListener(
    private val viewModel: SemiIntegrationViewModel,
    private val dispatchers: CoroutineDispatchers
) : SimpleReaderListener() {

    /**
     * The format depends only on the readerUtil flag. The result is nullable: when it is null,
     * onReaderStatusChanged shows the contactless read error dialog instead of starting EMV.
     */
    override fun getTransactionAmountForReader(): String? {
        return if (viewModel.readerUtil.isLongFormatAmountSupported) {
            viewModel.amount.toLongFormatString()
        } else {
            viewModel.amount.toPlainString()
        }
    }

    override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
        // Every result is logged before it is dispatched, including results that are then dropped.
        NABLog.d(SemiIntegrationViewModel.TAG, "CardRead Result=$resultCode")
        when (resultCode) {
            CardReadResult.SWIPE_SUCCESS -> {
                // A successful swipe with a null card is dropped: nothing is processed, shown or
                // forwarded.
                if (card != null) {
                    NABLog.d(SemiIntegrationViewModel.TAG, "Read Card: $card")
                    // Processing is launched on the IO dispatcher inside viewModelScope, so this
                    // callback returns at once and the work is cancelled along with the view
                    // model.
                    viewModel.viewModelScope.launch(dispatchers.io) {
                        ReaderCardProcessing(viewModel, card).resumeStage()
                    }
                }
            }
            // APPROVED is never forwarded to onCardReadResult. Outside an online wait it is
            // ignored, and during one it only completes the deferred.
            CardReadResult.APPROVED -> {
                if (viewModel.awaitingOnlineResult) {
                    viewModel.onlineResultDeferred?.complete(Unit)
                }
            }
            else -> {
                // During an online wait, any other result only completes the deferred, whatever
                // the result is. So onCardReadResult sees results only when no wait is pending. A
                // null deferred turns the call into a no-op.
                if (viewModel.awaitingOnlineResult) {
                    viewModel.onlineResultDeferred?.complete(Unit)
                } else {
                    viewModel.onCardReadResult(resultCode, card)
                }
            }
        }
    }

    override fun onReaderStatusChanged(status: ReaderStatus?) {
        NABLog.d(SemiIntegrationViewModel.TAG, "Reader Status=$status")
        // viewModelScope launches on the main dispatcher, so the UI updates and reader calls below
        // run there.
        viewModel.viewModelScope.launch {
            when (status) {
                ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                    // The processing overlay is shown before the amount is checked. When the
                    // amount is null, the contactless error dialog replaces that overlay.
                    viewModel.showProcessingOverlay(true)
                    val amountStr = getTransactionAmountForReader()
                    if (amountStr != null) {
                        viewModel.readerFactory.startEMV(amountStr)
                    } else {
                        viewModel.updateUiState { showContactlessReadErrorDialog(viewModel, this) }
                    }
                }
                ReaderStatus.TRY_INSERT_CARD -> {
                    viewModel.updateUiState { showInsertCardDialog(viewModel, this) }
                }
                ReaderStatus.SWIPER_TAP_READ_FAILED -> {
                    viewModel.updateUiState { showTapReadFailedDialog(viewModel, this) }
                }
                // These three statuses map to the same EMV error dialog, which has no subtitle.
                ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR,
                ReaderStatus.SWIPER_CARD_READ_CANCEL,
                ReaderStatus.READER_STATUS_ERROR -> {
                    viewModel.updateUiState { showEmvErrorDialog(viewModel, this) }
                }
                ReaderStatus.READER_TAP_PLEASE_SEE_PHONE -> {
                    viewModel.updateUiState { showPleaseSeePhoneDialog(viewModel, this) }
                }
                ReaderStatus.SWIPER_NOT_LISTENING,
                ReaderStatus.SWIPER_CHECKCARD_TIMEOUT -> {
                    // These two statuses call startReader directly. They show no dialog and do not
                    // clear any overlay that is already shown.
                    viewModel.startReader()
                }
                ReaderStatus.REMOVE_CARD -> {
                    // REMOVE_CARD gives an error dialog whose action restarts the reader.
                    // SWIPER_STATUS_EMV_REMOVE_CARD below gives a processing overlay, with no
                    // action1 set and a sound played.
                    viewModel.updateUiState { showRemoveCardAndRetryDialog(viewModel, this) }
                }
                ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD -> {
                    viewModel.updateUiState { showProcessingRemoveCard(viewModel, this) }
                }
                else -> { }
            }
        }
    }

    /** Restart reader after the "Remove card and try again" dialog is dismissed. */
    private fun restartReaderAfterRemoveCard(viewModel: SemiIntegrationViewModel) {
        // The reader is restarted before the dialog is cleared. The clear sets
        // overlayDialogContent to null, whichever dialog is showing at that moment.
        viewModel.restartReader()
        viewModel.updateUiState { clearDialogAfterRemoveCardRetry() }
    }

    /** Clear dialog state after the dialog is dismissed. */
    private fun SemiIntegrationUiState.clearDialogAfterRemoveCardRetry(): SemiIntegrationUiState =
        copy(overlayDialogContent = null)

    /** Processing dialog asking to remove the card; plays the remove-card sound. */
    private fun showProcessingRemoveCard(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState {
        // The sound plays as a side effect inside the transform passed to updateUiState, each time
        // that transform runs.
        viewModel.readerFactory.makeRemoveCardSound()
        return state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.PROCESSING,
                subtitle = stringRes(R.string.emv_remove_card)
            )
        )
    }

    /** Contactless read error; dismissing restarts the reader. */
    private fun showContactlessReadErrorDialog(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState =
        state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.CONTACTLESS_ERROR,
                subtitle = stringRes(R.string.error_reading_contactless),
                action1 = { restartReaderAfterContactlessError(viewModel) }
            )
        )

    /**
     * This uses the same restart-then-clear sequence as the other dialog actions. These actions
     * use restartReader, whereas the timeout statuses call startReader.
     */
    private fun restartReaderAfterContactlessError(viewModel: SemiIntegrationViewModel) {
        viewModel.restartReader()
        viewModel.updateUiState { clearDialogAfterContactlessError() }
    }

    /**
     * copy leaves every other field of the state unchanged.
     */
    private fun SemiIntegrationUiState.clearDialogAfterContactlessError(): SemiIntegrationUiState =
        copy(overlayDialogContent = null)

    /** EMV: insert card into reader. Dismissing restarts the reader. */
    private fun showInsertCardDialog(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState =
        state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.EMV_INSERT_CARD,
                action1 = { restartReaderAfterInsertCard(viewModel) }
            )
        )

    /**
     * This runs only when the insert-card dialog's action1 fires. That dialog carries no subtitle,
     * only its EMV_INSERT_CARD config.
     */
    private fun restartReaderAfterInsertCard(viewModel: SemiIntegrationViewModel) {
        viewModel.restartReader()
        viewModel.updateUiState { clearDialogAfterInsertCard() }
    }

    private fun SemiIntegrationUiState.clearDialogAfterInsertCard(): SemiIntegrationUiState =
        copy(overlayDialogContent = null)

    /** Contactless tap read failed; dismissing restarts the reader. */
    private fun showTapReadFailedDialog(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState =
        state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.CONTACTLESS_ERROR,
                subtitle = stringRes(R.string.error_reading_contactless),
                action1 = { restartReaderAfterTapFailed(viewModel) }
            )
        )

    /**
     * The tap-failed dialog has the same config and subtitle as the contactless read error dialog,
     * and this action matches restartReaderAfterContactlessError, so the two dialogs look and
     * behave alike.
     */
    private fun restartReaderAfterTapFailed(viewModel: SemiIntegrationViewModel) {
        viewModel.restartReader()
        viewModel.updateUiState { clearDialogAfterTapFailed() }
    }

    private fun SemiIntegrationUiState.clearDialogAfterTapFailed(): SemiIntegrationUiState =
        copy(overlayDialogContent = null)

    /** EMV read error; dismissing only clears the dialog, without restarting the reader. */
    private fun showEmvErrorDialog(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState =
        state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.EMV_ERROR,
                action1 = { retryAfterEmvError(viewModel) }
            )
        )

    /**
     * Only the overlay is cleared and the reader is not touched. The reader starts again only
     * through another path, such as the SWIPER_NOT_LISTENING or SWIPER_CHECKCARD_TIMEOUT branch.
     */
    private fun retryAfterEmvError(viewModel: SemiIntegrationViewModel) {
        viewModel.updateUiState { clearDialogAfterEmvError() }
    }

    private fun SemiIntegrationUiState.clearDialogAfterEmvError(): SemiIntegrationUiState =
        copy(overlayDialogContent = null)

    /** Contactless: please see phone. Dismissing restarts the reader. */
    private fun showPleaseSeePhoneDialog(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState =
        state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.CONTACTLESS_ERROR,
                subtitle = stringRes(R.string.please_see_phone),
                action1 = { restartReaderAfterPleaseSeePhone(viewModel) }
            )
        )

    /**
     * Runs the same two steps as the other restart helpers, triggered from the please-see-phone
     * dialog's action1.
     */
    private fun restartReaderAfterPleaseSeePhone(viewModel: SemiIntegrationViewModel) {
        viewModel.restartReader()
        viewModel.updateUiState { clearDialogAfterPleaseSeePhone() }
    }

    private fun SemiIntegrationUiState.clearDialogAfterPleaseSeePhone(): SemiIntegrationUiState =
        copy(overlayDialogContent = null)

    /** Error with instruction to remove card and try again; dismissing restarts the reader. */
    private fun showRemoveCardAndRetryDialog(
        viewModel: SemiIntegrationViewModel,
        state: SemiIntegrationUiState
    ): SemiIntegrationUiState =
        state.copy(
            overlayDialogContent = OverlayDialogContent(
                config = OverlayDialogType.EMV_ERROR,
                subtitle = stringRes(R.string.remove_card_and_try_again),
                action1 = { restartReaderAfterRemoveCard(viewModel) }
            )
        )
}
