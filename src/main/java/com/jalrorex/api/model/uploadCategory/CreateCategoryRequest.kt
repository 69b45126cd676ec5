/*
 * Request body for creating a category; the two id lists are optional and are sent under the keys
 * kds_displays_ids and printers_ids.
 */
package com.jalrorex.api.model.uploadCategory

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCategoryRequest(
    val name: String,
    val color: String,
    @Json(name = "kds_displays_ids") val kdsId: List<String>? = null,
    @Json(name = "printers_ids") val printerIds: List<String>? = null
)
