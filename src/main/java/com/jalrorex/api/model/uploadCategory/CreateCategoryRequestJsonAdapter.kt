/*
 * Converts CreateCategoryRequest to and from JSON through Moshi. fromJson reads keys in any order
 * into local variables and records in a bit mask which optional keys appeared. It then builds the
 * object either directly or through the defaults constructor. toJson writes all four keys in a
 * fixed order.
 */
package com.jalrorex.api.model.uploadCategory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateCategoryRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateCategoryRequest>() {
    /**
     * The order here fixes the indexes selectName returns (0 name, 1 color, 2 kds_displays_ids, 3
     * printers_ids), and the when branches below rely on them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "color",
        "kds_displays_ids", "printers_ids")

    /**
     * Shared by name and color; a JSON null it returns becomes an error in fromJson rather than
     * being stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "kdsId")

    /**
     * Defaults constructor found by reflection, looked up the first time it is needed and reused
     * by later calls.
     */
    @Volatile
    private var constructorRef: Constructor<CreateCategoryRequest>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("CreateCategoryRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateCategoryRequest {
        var name: String? = null
        var color: String? = null
        var kdsId: List<String>? = null
        var printerIds: List<String>? = null
        // All bits start set, and a set bit means that parameter is given its default; only bit 2
        // (kdsId) and bit 3 (printerIds) are ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                    continue
                }
                0 -> {
                    name = this.stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    continue
                }
                1 -> {
                    color = this.stringAdapter.fromJson(reader)
                    if (color == null) {
                        throw Util.unexpectedNull("color", "color", reader)
                    }
                    continue
                }
                2 -> {
                    kdsId = this.nullableListOfStringAdapter.fromJson(reader)
                    // Cleared even when the value is JSON null, so an explicit null counts as
                    // given: -1 and not 4 is 0xfffffffb.
                    mask0 = mask0 and (4.inv())
                    continue
                }
                3 -> {
                    printerIds = this.nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                    continue
                }
            }
        }
        reader.endObject()
        // Equals -1 with both 4 and 8 cleared, so both list keys were present and no defaults are
        // needed.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            if (name == null) {
                // A key that never appeared is reported as missing, unlike the unexpectedNull
                // error for an explicit null.
                throw Util.missingProperty("name", "name", reader)
            } else if (color == null) {
                throw Util.missingProperty("color", "color", reader)
            } else {
                return CreateCategoryRequest(name, color, kdsId, printerIds)
            }
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?: CreateCategoryRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                List::class.java, List::class.java, Int::class.javaPrimitiveType!!, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            } else if (color == null) {
                throw Util.missingProperty("color", "color", reader)
            } else {
                // The mask tells the defaults constructor which parameters to replace: with only
                // kds_displays_ids present the mask is 0xfffffffb, so printerIds gets its default,
                // and the final null fills the marker parameter.
                return localConstructor.newInstance(name, color, kdsId, printerIds, mask0, null)
            }
        }
    }

    /**
     * Every key is written each time, and a null list is passed to the list adapter rather than
     * skipped here.
     */
    override fun toJson(writer: JsonWriter, value_: CreateCategoryRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        this.stringAdapter.toJson(writer, value_.color)
        writer.name("kds_displays_ids")
        this.nullableListOfStringAdapter.toJson(writer, value_.kdsId)
        writer.name("printers_ids")
        this.nullableListOfStringAdapter.toJson(writer, value_.printerIds)
        writer.endObject()
    }
}
