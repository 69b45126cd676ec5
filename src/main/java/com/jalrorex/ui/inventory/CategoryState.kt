/*
 * Holds the kitchen displays and printers that can be selected when adding a category.
 */
package com.jalrorex.ui.inventory

import com.jalrorex.kds.displayselect.SelectableKitchenDisplay
import com.jalrorex.presentation.views.qsrprinters.SelectablePrinter

data class CategoryState(
    val displays: List<SelectableKitchenDisplay>,
    val printers: List<SelectablePrinter>,
    ) : AddCategoryUiState
