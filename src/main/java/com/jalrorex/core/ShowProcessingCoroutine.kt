/*
 * Shows a processing state that depends on the payment method, and returns whatever the show call
 * returns. Credit card payments use the reader processing view. All other methods get a generic
 * processing overlay dialog.
 */
package com.jalrorex.core

import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.CreditCardPaymentMethodData
import com.jalrorex.domain.common.PaymentMethodData
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.reader.enums.ReaderStatus

class ShowProcessingCoroutine(
    private val data: PaymentMethodData,
    private val activity: BaseReaderActivity,
    private val card: CreditCard?) {
    suspend operator fun invoke(): Any? {
        return if (data is CreditCardPaymentMethodData) {
            // The EMV card-present status is used only when a card is given and it is EMV. A null
            // card or a non-EMV card falls back to swiper ready.
            activity.showProcessingView(if ((card != null) && card.isEmv) ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT else ReaderStatus.SWIPER_READY)
        } else {
            // The overlay title comes from the processing string resource, resolved through the
            // activity's resources.
            val dialogConfig =
                OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                    .titleRes(R.string.processing)
                    .build(activity.resources)
            activity.overlayDialogManager.showOverlayDialog(dialogConfig, null)
        }
    }
}
