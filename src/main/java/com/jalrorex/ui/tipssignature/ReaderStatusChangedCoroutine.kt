/*
 * Maps each reader status to an activity reaction, such as error handling, card insertion, a card
 * removal check, or a dialog or snackbar message.
 */
package com.jalrorex.ui.tipssignature

import ban.card.payanywhere.R
import com.jalrorex.reader.enums.ReaderStatus

private suspend fun ReaderStatusChangedCoroutine(status: ReaderStatus?, activity: BaseTipsSignActivity) {
    // A null status, or any status not listed here, reaches the empty else branch and does
    // nothing.
    when(status) {
        ReaderStatus.READER_STATUS_ERROR -> activity.onReaderError()

        ReaderStatus.SWIPER_CHECKCARD_TIMEOUT,
        ReaderStatus.SWIPER_READY -> {
            activity.resetFlagsForEachTransaction()

            // skip the card removed handling while a card is already kept
            if (status == ReaderStatus.SWIPER_READY && activity.mCard != null)
                // For example, SWIPER_READY while mCard is set returns right after the flag reset,
                // but a timeout while mCard is set still goes on to the removal check.
                return

            // Card removed handling runs only outside two-stage contactless reads, for
            // transactions that are neither swiped nor keyed, and while no decline receipt dialog
            // is showing.
            if(!activity.performTwoStageContactlessRead && !activity.isSwipeOrKeyedTransaction()
                && !activity.mIsDisplayingDeclineReceiptDialog)
                activity.handleCardRemoved()
        }

        ReaderStatus.SWIPER_NOT_RESPONSIVE -> activity.showAlertDialog(R.string.reconnect_card_reader)

        ReaderStatus.SWIPER_USB_DEVICE_PERMISSION_DENIED -> activity.showSnackBarMessageShort(R.string.swiper_usb_permission)

        ReaderStatus.READER_FAILED_TO_OPEN_USB -> activity.showSnackBarMessageLong(R.string.usb_unable_to_connect)

        ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> activity.onReaderCardInserted(activity)

        ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD -> activity.showRemoveCardOnEmvProcessingView()

        ReaderStatus.SWIPER_BATTERY_LOW -> activity.showAlertDialog(R.string.battery_low_reader_sub_text)

        ReaderStatus.READER_SESSION_ESTABLISH_ERROR -> activity.showAlertDialog(R.string.reader_session_established_error)

        else -> {}
    }
}
