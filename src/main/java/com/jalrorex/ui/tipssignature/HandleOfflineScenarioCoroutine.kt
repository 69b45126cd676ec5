/*
 * Forwards a card read result and the card, which may be null, to the activity's offline scenario
 * handling.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.enums.CardReadResult

private suspend fun HandleOfflineScenarioCoroutine(activity: BaseTipsSignActivity, cardReadResult: CardReadResult, card:CreditCard?) {
    activity.handleOfflineScenario(cardReadResult,card)
}
