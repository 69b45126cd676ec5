package com.jalrorex.ui.sale.split.viewmodel

import com.jalrorex.api.model.CreditCard

/**
 * Carries the card accepted for the split payment.
 */
internal data class SplitTenderData(
    var handleCreditCardPaymentSplit: CreditCard,
) : SplitTenderUIState
