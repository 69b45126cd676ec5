/*
 * Runs the upload use case with the stored params and returns its value, or null where getOrNull
 * finds none.
 */
package com.jalrorex.ui.inventory.search

import com.jalrorex.ui.inventory.usecases.UploadInventoryItemUseCase

internal class UploadInventoryItemLambda(
    private val useCase: UploadInventoryItemUseCase,
    private val params: UploadInventoryItemUseCase.UploadInventoryItemParams
) {
    suspend fun run() = useCase.run(params).getOrNull()
}
