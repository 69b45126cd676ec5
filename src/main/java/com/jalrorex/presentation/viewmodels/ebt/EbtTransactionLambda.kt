/*
 * Passes the card from a successful PIN result to the balance lookup or to payment processing,
 * depending on the event's transaction type.
 */
package com.jalrorex.presentation.viewmodels.ebt

import com.jalrorex.reader.interfaces.IReader

internal suspend fun runEbtTransaction(
    vm: EbtSnapVM,
    action: EbtEvents.ProcessEbtTransaction,
    result: IReader.PinBlockResults
) {
    // The result must be Success; any other subtype makes the cast throw ClassCastException.
    when (action.ebtTransactionType) {
        EbtSnapVM.EbtTransactionType.CheckBalance -> {
            vm.retrieveBalance((result as IReader.PinBlockResults.Success).creditCard)
        }
        else -> {
            vm.processPayment(action.ebtTransactionType, (result as IReader.PinBlockResults.Success).creditCard)
        }
    }
}
