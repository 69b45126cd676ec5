/*
 * Records a declined card when the result calls for it, then shows the read error in every case.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.enums.CardReadResult

private suspend fun ShowCardReadErrorCoroutine(
    cardReadResult: CardReadResult,
    card: CreditCard?,
    activity: BaseTipsSignActivity
) {
    // A DECLINED result stores the card even when it is null, while a TERMINATED result stores it
    // only when a card exists.
    if (cardReadResult == CardReadResult.DECLINED || (cardReadResult == CardReadResult.TERMINATED && card != null))
        activity.mDeclinedCard = card

    activity.showError(cardReadResult)
}
