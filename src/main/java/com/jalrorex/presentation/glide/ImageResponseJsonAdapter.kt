/*
 * Converts ImageResponse to and from JSON with Moshi, using the snake_case keys entity_name,
 * image_id, entity_id and image_data. Reading walks the object once. Each key goes through the
 * precomputed options index to a per-type delegate adapter, and the values collect in locals. A
 * bitmask tracks whether the defaulted image_data key appeared: if it did, the primary constructor
 * is called; if not, the Kotlin defaults constructor is looked up once by reflection, cached and
 * invoked. Writing emits the four keys in a fixed order, and null or missing required fields fail
 * with Moshi exceptions.
 */
package com.jalrorex.presentation.glide

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ImageResponse>() {
    /**
     * The indices here are what selectName returns, so this order must match the branches 0 to 3
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("entity_name", "image_id", "entity_id",
        "image_data")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "name")

    /**
     * One delegate serves both long fields, image_id and entity_id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
        emptySet(), "imageId")

    private val imageDataAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "imageData")

    /**
     * Caches the defaults constructor. It is volatile so a lookup made on one thread is seen by
     * others; two racing lookups just store equal values.
     */
    @Volatile
    private var constructorRef: Constructor<ImageResponse>? = null

    override fun fromJson(reader: JsonReader): ImageResponse {
        // All bits set means every defaulted parameter takes its default. Only bit 3, for
        // imageData, is ever cleared.
        var mask: Int = -1
        var name: String? = null
        var imageId: Long? = null
        var entityId: Long? = null
        var imageData: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nameAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name",
                            "entity_name", reader)
                    }
                }

                1 -> {
                    imageId = longAdapter.fromJson(reader)
                    if (imageId == null) {
                        throw Util.unexpectedNull("imageId", "image_id", reader)
                    }
                }

                2 -> {
                    entityId = longAdapter.fromJson(reader)
                    if (entityId == null) {
                        throw Util.unexpectedNull("entityId",
                            "entity_id", reader)
                    }
                }

                3 -> {
                    imageData = imageDataAdapter.fromJson(reader)
                    // Clearing bit 3 (value 8) records that image_data was present, even as JSON
                    // null: -1 and 0xfffffff7 gives 0xfffffff7.
                    mask = mask and 0xfffffff7.toInt()
                }

                -1 -> {
                    // After selectName returns -1 the name is still pending, so both it and its
                    // value are skipped to drop the unknown key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with all four keys the mask is 0xfffffff7 and the constructor is called
        // directly. A body without image_data leaves -1 and takes the reflective path, where
        // imageData gets its null default. Duplicate keys keep the last value read.
        if (mask == 0xfffffff7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ImageResponse(
                name = name ?: throw Util.missingProperty("name",
                    "entity_name", reader),
                imageId = imageId ?: throw Util.missingProperty("imageId",
                    "image_id", reader),
                entityId = entityId ?: throw Util.missingProperty("entityId",
                    "entity_id", reader),
                imageData = imageData
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ImageResponse> = this.constructorRef ?:
            ImageResponse::class.java.getDeclaredConstructor(String::class.java,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Required fields are checked again here because a key can be absent altogether rather
            // than null. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "entity_name", reader),
                imageId ?: throw Util.missingProperty("imageId", "image_id", reader),
                entityId ?: throw Util.missingProperty("entityId", "entity_id", reader),
                imageData,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ImageResponse?) {
        // The adapter is not null-safe itself, so a null value throws instead of writing JSON
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("entity_name")
        nameAdapter.toJson(writer, value.name)
        writer.name("image_id")
        longAdapter.toJson(writer, value.imageId)
        writer.name("entity_id")
        longAdapter.toJson(writer, value.entityId)
        writer.name("image_data")
        imageDataAdapter.toJson(writer, value.imageData)
        writer.endObject()
    }

    /**
     * A capacity of 35 is exactly the length of "GeneratedJsonAdapter(ImageResponse)".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ImageResponse").append(')')
    }
}
