/*
 * Tip choice: none, a preset with its index and Money amount, or a custom Money amount.
 */
package com.jalrorex.presentation.viewmodels.tipssign

import com.jalrorex.domain.common.Money

sealed class TipsSelectionState {

    object NoTips : TipsSelectionState()

    data class TipsSelected(
        val tipsPresetIndex: Int,
        val amount: Money
    ) : TipsSelectionState()

    data class CustomTipsSelected(
        val amount: Money
    ) : TipsSelectionState()
}
