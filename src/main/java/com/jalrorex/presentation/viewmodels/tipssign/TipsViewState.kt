/*
 * Models the tips panel as either hidden or as three preset tips, each with its resulting total.
 */
package com.jalrorex.presentation.viewmodels.tipssign

sealed class TipsViewState {
    object Hidden : TipsViewState()

    /**
     * Amounts are held as display-ready strings, not numbers.
     */
    data class ShowTips(
        val tipsPreset1:String = "$0.00",
        val totalWithTipsPreset1:String = "$0.00",

        val tipsPreset2:String = "$0.00",
        val totalWithTipsPreset2:String = "$0.00",

        val tipsPreset3:String = "$0.00",
        val totalWithTipsPreset3:String = "$0.00"
    ) : TipsViewState()
}
