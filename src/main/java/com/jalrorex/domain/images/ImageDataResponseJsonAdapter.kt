/*
 * Reads and writes ImageDataResponse as a JSON object with four string fields, all through one
 * shared String adapter. fromJson matches each key by its index in the options list, rejects
 * explicit nulls and skips unknown keys. It builds the object only after endObject, once all four
 * fields have been seen. toJson writes the same four keys in a fixed order and refuses a null
 * value.
 */
package com.jalrorex.domain.images

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImageDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ImageDataResponse>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is entity_name, 1 is
     * image_id, 2 is entity_id and 3 is image_data.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("entity_name", "image_id", "entity_id", "image_data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "entityName"
    )

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ImageDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ImageDataResponse {
        var entityName: String? = null
        var imageId: String? = null
        var entityId: String? = null
        var imageData: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options. A repeated key overwrites the value
            // read earlier.
            when (reader.selectName(options)) {
                0 -> entityName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("entityName", "entity_name", reader)

                1 -> imageId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("imageId", "image_id", reader)

                2 -> entityId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("entityId", "entity_id", reader)

                3 -> imageData = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("imageData", "image_data", reader)


                -1 -> {
                    // Both the unknown name and its value are consumed, so the reader stays
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A field absent from the JSON stays null and raises a missing-property error that names
        // both the Kotlin name and the JSON name.
        return ImageDataResponse(
            entityName ?: throw Util.missingProperty("entityName", "entity_name", reader),
            imageId ?: throw Util.missingProperty("imageId", "image_id", reader),
            entityId ?: throw Util.missingProperty("entityId", "entity_id", reader),
            imageData ?: throw Util.missingProperty("imageData", "image_data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ImageDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("entity_name")
        stringAdapter.toJson(writer, value_.entityName)
        writer.name("image_id")
        stringAdapter.toJson(writer, value_.imageId)
        writer.name("entity_id")
        stringAdapter.toJson(writer, value_.entityId)
        writer.name("image_data")
        stringAdapter.toJson(writer, value_.imageData)
        writer.endObject()
    }
}
