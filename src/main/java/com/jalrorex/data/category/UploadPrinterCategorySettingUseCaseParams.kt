/*
 * Input for the category upload; allCategories defaults to true.
 */
package com.jalrorex.data.category

data class UploadPrinterCategorySettingUseCaseParams(
    val allCategories: Boolean = true,
    val printerId: String
)
