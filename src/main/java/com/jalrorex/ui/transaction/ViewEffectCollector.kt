/*
 * Shows each dialog view effect it receives, using the fragment's context and dialog creator, and
 * ignores any other effect.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect
import kotlinx.coroutines.flow.FlowCollector

internal class ViewEffectCollector(
    private val fragment: CompletePreAuthFragment,
) : FlowCollector<ViewEffect> {
    override suspend fun emit(value: ViewEffect) {
        when (value) {
            is DialogViewEffect -> {
                value.dialogContent.display(fragment.requireContext(), fragment.dialogCreator)
            }
        }
    }
}
