/*
 * Sends a click to the view model action that matches the current UI mode.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import com.jalrorex.domain.giftcard.GiftCardMode

internal suspend fun processClickedMode(model: ManualGiftCardViewModel) {
    when (model.uiState.value.mode) {
        GiftCardMode.ACCEPT, GiftCardMode.SPLIT_PAYMENT -> model.processSale()
        GiftCardMode.BALANCE_INQUIRY -> model.inquireBalance()
        // A click in TICKET mode starts no action.
        GiftCardMode.TICKET -> Unit
        GiftCardMode.LOAD -> model.submitGiftCardLoad()
    }
}
