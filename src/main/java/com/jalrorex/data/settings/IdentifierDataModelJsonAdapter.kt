/*
 * Converts IdentifierDataModel to and from JSON with the keys id and name. fromJson keeps id in a
 * nullable local and requires it. It tracks name, the only defaulted property, by mask bit 1. When
 * name is present it calls the normal constructor; otherwise it calls the cached defaults
 * constructor, so name takes its declared default.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IdentifierDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IdentifierDataModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var cachedConstructor: Constructor<IdentifierDataModel>? = null

    override fun fromJson(reader: JsonReader): IdentifierDataModel {
        var id: Long? = null
        var name: String? = null
        // A cleared bit marks a defaulted property read from JSON.
        var mask = 0xFFFFFFFF.toInt()

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // id has no default and therefore no mask bit; a JSON null throws here at
                    // once, while an absent id throws only after the whole object has been read.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    mask = mask and 0x02.inv()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFFD is the full mask with only bit 1 cleared, which is reached exactly when name
        // was read.
        if (mask == 0xFFFFFFFD.toInt()) {
            return IdentifierDataModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
            )
        }

        // Looked up once and then reused; the parameter list is the primitive long, the name, the
        // int mask and the marker type of the Kotlin defaults constructor.
        val localConstructor: Constructor<IdentifierDataModel> =
            this.cachedConstructor ?: IdentifierDataModel::class.java
                .getDeclaredConstructor(
                    java.lang.Long.TYPE,
                    java.lang.String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    this.cachedConstructor = it
                }

        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: IdentifierDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    /**
     * The capacity 41 is the exact result length: 21 for the prefix, 19 for the class name and 1
     * for the parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("IdentifierDataModel").append(')')
    }
}
