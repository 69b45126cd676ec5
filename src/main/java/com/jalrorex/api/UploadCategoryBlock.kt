/*
 * Sends a category to the server through one of two use cases. An existing category goes through
 * the update use case, which also carries the KDS and printer change flags. A new category goes
 * through the create use case with only the category. The chosen use case's response is returned
 * unchanged.
 */
package com.jalrorex.api

import com.jalrorex.api.model.Category
import com.jalrorex.api.model.uploadCategory.CreateCategoryUseCaseParam
import com.jalrorex.api.model.uploadCategory.UpdateCategoryUseCaseParam
import com.jalrorex.domain.inventory.InventoryResponse

suspend fun InventoryApi.uploadCategoryBlock(
    categoryExists: Boolean,
    category: Category,
    isKdsUpdateDetected: Boolean,
    isPrinterChangeDetected: Boolean
): InventoryResponse {
    return if (categoryExists) {
        updateCategoryUseCase.run(
            UpdateCategoryUseCaseParam(
                category,
                isKdsUpdateDetected,
                isPrinterChangeDetected
            )
        )
    } else {
        createCategoryUseCase.run(CreateCategoryUseCaseParam(category))
    }
}
