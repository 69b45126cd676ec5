package com.jalrorex.ui.terminal.interfaces

import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.views.interfaces.IBottomSheetBehaviourListener

/**
 * Receives what the terminal keypad and cart do to the sale: the amount typed, the tax and
 * service-fee toggles, clearing the transaction, and pausing the reader while a sheet is open.
 */
interface ICartBehaviourListener : IBottomSheetBehaviourListener {

    fun onAmountChanged(amount: Money)

    fun onTaxToggled(newState: Boolean)

    fun onServiceFeeToggled(newState: Boolean)

    fun onClearTransactionClicked()

    /**
     * Resumes the card reader; stopReaderListener pauses it while a bottom sheet covers the cart.
     */
    fun startReaderListener()

    fun stopReaderListener()
}
