/*
 * Converts IdentifierSetDataModel to and from JSON with the keys id, name and identifiers.
 * fromJson requires id and records the two defaulted properties, name and identifiers, as mask
 * bits 1 and 2. When both arrived it uses the normal constructor; otherwise it uses a cached
 * reflective defaults constructor. The identifiers list is decoded and encoded through a separate
 * list adapter.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IdentifierSetDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IdentifierSetDataModel>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "name", "identifiers")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Built for the parameterized List<IdentifierDataModel> type, so Moshi decodes each element
     * with the adapter it resolves for IdentifierDataModel.
     */
    private val identifiersAdapter: JsonAdapter<List<IdentifierDataModel>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, IdentifierDataModel::class.java),
            emptySet(),
            "identifiers",
        )

    @Volatile
    private var cachedConstructor: Constructor<IdentifierSetDataModel>? = null

    override fun fromJson(reader: JsonReader): IdentifierSetDataModel {
        var id: Long? = null
        var name: String? = null
        var identifiers: List<IdentifierDataModel>? = null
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
                    // id carries no mask bit because it has no default; a JSON null fails here,
                    // and an absent key fails after endObject.
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    mask = mask and 0x02.inv()
                }

                2 -> {
                    identifiers = identifiersAdapter.fromJson(reader)
                    mask = mask and 0x04.inv()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFF9 clears bits 1 and 2 only. For example, JSON with id and name but no
        // identifiers leaves the mask at 0xFFFFFFFD, so the defaults constructor supplies
        // identifiers.
        if (mask == 0xFFFFFFF9.toInt()) {
            return IdentifierSetDataModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name,
                identifiers = identifiers,
            )
        }

        // The list parameter is looked up by the raw List type, because generics are erased in the
        // constructor signature; the result is cached in the volatile field.
        val localConstructor: Constructor<IdentifierSetDataModel> =
            this.cachedConstructor ?: IdentifierSetDataModel::class.java
                .getDeclaredConstructor(
                    java.lang.Long.TYPE,
                    java.lang.String::class.java,
                    List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also {
                    this.cachedConstructor = it
                }

        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            name,
            identifiers,
            mask,
            null,
        )
    }

    /**
     * Throws on a null model; otherwise it writes all three keys in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value: IdentifierSetDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("identifiers")
        identifiersAdapter.toJson(writer, value.identifiers)
        writer.endObject()
    }

    /**
     * The capacity 44 is the exact result length: 21 for the prefix, 22 for the class name and 1
     * for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("IdentifierSetDataModel").append(')')
    }
}
