/*
 * Holds one image record parsed from JSON. The image itself travels as a Base64 string, which
 * imageAsBitmap decodes into a new Bitmap on every call.
 */
package com.jalrorex.domain.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageDataResponse(
    @Json(name = "entity_name") val entityName: String,
    @Json(name = "image_id") val imageId: String,
    @Json(name = "entity_id") val entityId: String,
    @Json(name = "image_data") val imageData: String
) {
    /**
     * Decodes all of the Base64 text to bytes and hands the full range to BitmapFactory. Malformed
     * Base64 makes Base64.decode throw.
     */
    fun imageAsBitmap(): Bitmap {
        val decodedString =
            Base64.decode(this.imageData, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

}
