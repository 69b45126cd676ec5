/*
 * Adapts SemiIntegrationViewModel.clearCartAndFinish into a () -> Unit value, so invoking it
 * forwards the call.
 */
package com.jalrorex.ui.semiintegration

/**
 * Reference to [SemiIntegrationViewModel.clearCartAndFinish].
 */
class ClearCartAndFinishFunction(
    private val receiver: SemiIntegrationViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.clearCartAndFinish()
    }
}
