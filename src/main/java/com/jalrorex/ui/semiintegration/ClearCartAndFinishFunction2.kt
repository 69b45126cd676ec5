/*
 * Same forwarding as ClearCartAndFinishFunction: invoke calls clearCartAndFinish on the held view
 * model.
 */
package com.jalrorex.ui.semiintegration

/**
 * Reference to [SemiIntegrationViewModel.clearCartAndFinish].
 */
class ClearCartAndFinishFunction2(
    private val receiver: SemiIntegrationViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.clearCartAndFinish()
    }
}
