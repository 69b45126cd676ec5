/*
 * Starts balance printing by delegating to the view model.
 */
package com.jalrorex.presentation.viewmodels.ebt

internal suspend fun startPrintBalance(vm: EbtSnapVM) {
    vm.printBalance()
}
