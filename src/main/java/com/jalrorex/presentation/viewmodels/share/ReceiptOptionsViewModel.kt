/*
 * Builds the receipt-options screen's starting state from the transaction's linked customer,
 * showing a loyalty subtitle only when that customer has a loyalty status. The linked customer,
 * possibly null, is passed through.
 */
package com.jalrorex.presentation.viewmodels.share

import android.content.Context
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.util.getDisplaySubtitle

class ReceiptOptionsViewModel(
    context: Context,
    coroutineDispatchers: CoroutineDispatchers,
    val transactionState: CustomerTransactionState
) : BaseViewModel<ReceiptOptionsViewModelState>(context, coroutineDispatchers) {
    override fun initialState(): ReceiptOptionsViewModelState {
        // A missing customer and a customer with no loyalty status both hide the subtitle and
        // leave it empty.
        val isCustomer = transactionState.linkedCustomer?.loyaltyStatus != null
        val loyaltyStatus = if(isCustomer)
            transactionState.linkedCustomer?.loyaltyStatus?.getDisplaySubtitle(context).orEmpty()
        else
            ""
        return ReceiptOptionsViewModelState(
            showLoyaltyStatusForCustomer = isCustomer,
            loyaltyStatusForCustomer = loyaltyStatus,
            linkedCustomer = transactionState.linkedCustomer
        )
    }
}
