/*
 * Runs the upload use case again with the same params and gives back its value, or null where
 * getOrNull yields nothing.
 */
package com.jalrorex.ui.inventory.search

import com.jalrorex.ui.inventory.usecases.UploadInventoryItemUseCase

internal class UploadInventoryItemRetry(
    private val useCase: UploadInventoryItemUseCase,
    private val params: UploadInventoryItemUseCase.UploadInventoryItemParams
) {
    suspend fun run() = useCase.run(params).getOrNull()
}
