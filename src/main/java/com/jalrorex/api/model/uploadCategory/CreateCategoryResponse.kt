/*
 * Reply to a category creation, carrying the new category's numeric id from the "id" key.
 */
package com.jalrorex.api.model.uploadCategory

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCategoryResponse(
    @Json(name = "id") val categoryId: Long
)
