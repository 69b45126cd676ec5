/*
 * Reports whether uploading all categories succeeded or failed.
 */
package com.jalrorex.kds.displayselect.vm

data class UploadAllCategoriesResults(val successful: Boolean): KitchenDisplaySelectUiState
