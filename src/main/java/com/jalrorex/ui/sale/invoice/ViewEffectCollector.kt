/*
 * Shows each dialog view effect from the view model using the fragment's context and its injected
 * dialog creator; other effects are ignored.
 */
package com.jalrorex.ui.sale.invoice

import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import kotlinx.coroutines.flow.FlowCollector

internal class ViewEffectCollector(
    private val fragment: SendAsInvoiceFragment
) : FlowCollector<ViewEffect> {

    override suspend fun emit(effect: ViewEffect) {
        if (effect is DialogViewEffect) {
            effect.dialogContent.display(fragment.requireContext(), fragment.dialogCreator)
        }
    }
}
