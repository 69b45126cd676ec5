/*
 * Converts UpdateCategoryRequest to and from JSON with Moshi. fromJson reads keys into locals and
 * tracks in a bit mask which defaulted list keys appeared. It then builds the object with the
 * plain constructor, or through the reflected, cached synthetic defaults constructor if a list key
 * was absent. toJson writes all four fields.
 */
package com.jalrorex.api.model.uploadCategory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateCategoryRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateCategoryRequest>() {
    /**
     * The order here fixes the indices selectName returns: 0 name, 1 color, 2 kds_displays_ids, 3
     * printers_ids; an unlisted key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "color",
        "kds_displays_ids", "printers_ids")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "kdsId")

    @Volatile
    private var constructorRef: Constructor<UpdateCategoryRequest>? = null

    override fun fromJson(reader: JsonReader): UpdateCategoryRequest {
        var name: String? = null
        var color: String? = null
        var kdsId: List<String>? = null
        var printerIds: List<String>? = null
        // Starts with every bit set; bit 2 stands for kdsId and bit 3 for printerIds, and a set
        // bit means that parameter takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // A present key holding JSON null fails here; a missing key fails after the
                    // object ends.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                1 -> {
                    color = stringAdapter.fromJson(reader)
                    if (color == null) {
                        throw Util.unexpectedNull("color", "color", reader)
                    }
                }
                2 -> {
                    kdsId = nullableListOfStringAdapter.fromJson(reader)
                    // Clearing the bit records that the key appeared, even with a null value, so
                    // the read value replaces the default.
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    printerIds = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 is -1 with bits 2 and 3 cleared, so this branch runs only when both list keys
        // appeared.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (color == null) {
                throw Util.missingProperty("color", "color", reader)
            }
            return UpdateCategoryRequest(name, color, kdsId, printerIds)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UpdateCategoryRequest> = this.constructorRef ?:
            (UpdateCategoryRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)).also { this.constructorRef = it }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (color == null) {
                throw Util.missingProperty("color", "color", reader)
            }
            // The mask tells the synthetic constructor which parameters to default. For example,
            // with only kds_displays_ids present, mask0 is 0xfffffffb, so printerIds gets its
            // default null; the trailing null fills the marker parameter.
            return localConstructor.newInstance(name, color, kdsId, printerIds, mask0, null)
        }
    }

    /**
     * Every call writes all four names in declaration order, passing null lists to the writer
     * instead of skipping them.
     */
    override fun toJson(writer: JsonWriter, value: UpdateCategoryRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("color")
        stringAdapter.toJson(writer, value.color)
        writer.name("kds_displays_ids")
        nullableListOfStringAdapter.toJson(writer, value.kdsId)
        writer.name("printers_ids")
        nullableListOfStringAdapter.toJson(writer, value.printerIds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "UpdateCategoryRequest" + ")"
}
