/*
 * Holds one entry of a JSON image response: the entity name, the image and entity ids, and
 * optional base64 image text.
 */
package com.jalrorex.presentation.glide

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageResponse(
    @Json(name = "entity_name") val name: String,
    @Json(name = "image_id") val imageId: Long,
    @Json(name = "entity_id") val entityId: Long,
    @Json(name = "image_data") val imageData: String? = null
)
