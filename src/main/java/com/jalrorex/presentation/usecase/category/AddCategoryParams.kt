/*
 * Carries the category to save or delete, plus the flags AddCategoryUseCase consults for it.
 */
package com.jalrorex.presentation.usecase.category

import com.jalrorex.api.model.Category

data class AddCategoryParams(
    val category: Category,
    val isDeleted: Boolean,
    val isKdsUpdateDetected: Boolean,
    val isPrinterChangeDetected: Boolean,
)
