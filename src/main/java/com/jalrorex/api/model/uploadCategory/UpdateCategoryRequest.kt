/*
 * Moshi-serializable category update body; the two list fields map to kds_displays_ids and
 * printers_ids and default to null.
 */
package com.jalrorex.api.model.uploadCategory

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class UpdateCategoryRequest(
    val name: String,
    val color: String,
    @Json(name = "kds_displays_ids")
    val kdsId: List<String>? = null,
    @Json(name = "printers_ids")
    val printerIds: List<String>? = null
)
