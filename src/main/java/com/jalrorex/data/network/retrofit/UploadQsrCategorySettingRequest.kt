/*
 * Request body carrying one flag, serialized under the JSON key all_categories.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadQsrCategorySettingRequest(@Json(name = "all_categories") val allCategories : Boolean)
