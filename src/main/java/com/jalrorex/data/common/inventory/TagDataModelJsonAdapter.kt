/*
 * Converts TagDataModel to and from a JSON object with four required keys. fromJson reads the keys
 * in any order into nullable locals and skips unknown ones. After the object closes, it builds the
 * model only if every key was seen, and a JSON null and an absent key fail with different
 * exceptions. toJson writes the four keys back in a fixed order.
 */
package com.jalrorex.data.common.inventory

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TagDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TagDataModel>() {
    /**
     * Branch numbers 0 to 3 in fromJson are positions in this list, so its order and the when
     * branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("created_date", "id", "name",
        "is_active")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "createdDate")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "active")

    /**
     * The capacity 34 is the exact result length: 21 for the prefix, 12 for TagDataModel and 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("TagDataModel").append(')')
        }

    override fun fromJson(reader: JsonReader): TagDataModel {
        var createdDate: String? = null
        var id: Long? = null
        var name: String? = null
        var active: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch rejects a JSON null at once via unexpectedNull, since every TagDataModel
            // property is non-null. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    createdDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdDate",
                        "created_date", reader)

                }
                1 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                        "name", reader)

                }
                3 -> {
                    active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active",
                        "is_active", reader)

                }
            }
        }
        reader.endObject()
        // The missingProperty checks run only after endObject, so they report keys absent from the
        // whole object. For example, {"id":1,"name":"a","is_active":true} fails here on
        // created_date.
        return TagDataModel(
            createdDate = createdDate ?: throw Util.missingProperty("createdDate",
                "created_date", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            active = active ?: throw Util.missingProperty("active", "is_active", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TagDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All four values are non-null, so each key and its value is always written, in the same
        // order as the options list.
        writer.beginObject()
        writer.name("created_date")
        stringAdapter.toJson(writer, value_.createdDate)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("is_active")
        booleanAdapter.toJson(writer, value_.active)
        writer.endObject()
    }
}
