package com.jalrorex.ui.tipssignature

import com.jalrorex.api.model.CreditCard
import com.jalrorex.ui.terminal.sale.TerminalTipsSignActivity

/**
 * Decides whether the tip is charged now or deferred until a later step picks up the kept card.
 */
private suspend fun HandleCreditCardTipCoroutine(activity: BaseTipsSignActivity, card: CreditCard?) {
    // PAX A-series terminals, PAX D135 readers and two-stage contactless reads all defer the
    // charge.
    if (activity.mDeviceUtil.isPaxASeriesTerminal || activity.mReaderFactory.isPaxD135Reader() || activity.performTwoStageContactlessRead) {

        // keep the card instead of processing the tip right away
        activity.mCard = card

        // also remove the transparent view
        if(activity is TerminalTipsSignActivity)
            activity.removeAllTransparentView()
    } else {
        activity.handleCreditCardPaymentTip(card)
    }
}
