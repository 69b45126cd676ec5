/*
 * Input for the upload: the target KDS id, plus the all-categories flag, which defaults to true.
 */
package com.jalrorex.data.category

data class UploadKdsCategorySettingUseCaseParams(
    val allCategories: Boolean = true,
    val kdsId: String
)
