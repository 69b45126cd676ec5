/*
 * Sealed set of amount displays: one total text, or separate charge and tips texts.
 */
package com.jalrorex.presentation.viewmodels.tipssign

sealed class AmountViewState {

    data class TotalAmountView(val totalAmountText: String) : AmountViewState()

    data class TotalAndTipsAmountView(
        val chargeAmountText: String,
        val tipsAmountText: String
    ) : AmountViewState()
}
