/*
 * Handles one-off view effects for ManageStockFragment. A DialogViewEffect shows its dialog
 * content using the fragment's context and its shared dialog creator. BackPress closes the screen
 * through finishWithResult, passing the view model's current list and flags. Any other effect
 * matches no branch and is ignored.
 */
package com.jalrorex.ui.inventory

import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.ViewEffect

import kotlinx.coroutines.flow.FlowCollector

internal class ManageStockEffectCollector(private val fragment: ManageStockFragment) :
    FlowCollector<ViewEffect> {

    override suspend fun emit(value: ViewEffect) {
        when (value) {
            is DialogViewEffect -> {
                value.dialogContent.display(fragment.requireContext(), fragment.commonDialogCreator)
            }
            is BackPress -> {
                fragment.finishWithResult(
                    fragment.viewModel.stockItemList,
                    fragment.viewModel.trackItem,
                    fragment.viewModel.allowOutOfStock
                )
            }
        }
    }
}
