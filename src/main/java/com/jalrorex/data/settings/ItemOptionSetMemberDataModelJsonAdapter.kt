/*
 * Reads and writes the JSON form of an item option set member through Moshi's streaming reader and
 * writer. The key list and the nested Long and BigDecimal adapters are set up once in the
 * constructor and reused on every call. fromJson collects each key into a nullable local in
 * whatever order the keys arrive. It builds the model only after the object is closed, so a
 * missing required field is reported only once the whole object has been read. toJson writes the
 * four keys back in a fixed order.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class ItemOptionSetMemberDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ItemOptionSetMemberDataModel>() {
    /**
     * selectName returns a key's index in this list, so this order must match the numbered
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
      "price", "option_set_id", "option_id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "id")

    /**
     * Looked up from the supplied Moshi instance, so how price is read and written follows
     * whatever BigDecimal adapter that instance provides.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "price")

    override fun fromJson(reader: JsonReader): ItemOptionSetMemberDataModel {
        var id: Long? = null
        var optionSetId: Long? = null
        var optionId: Long? = null
        var price: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = longAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> price = bigDecimalAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("price", "price", reader)
                2 -> optionSetId = longAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("optionSetId", "option_set_id", reader)
                3 -> optionId = longAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("optionId", "option_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every one of the four keys is required. For example,
        // {"id":7,"option_set_id":3,"option_id":4} throws here for price. A key that appears twice
        // keeps its last value, because each branch above just overwrites the local.
        var result = ItemOptionSetMemberDataModel(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            price = price ?: throw Util.missingProperty("price", "price", reader),
            optionSetId = optionSetId ?: throw Util.missingProperty("optionSetId", "option_set_id", reader),
            optionId = optionId ?: throw Util.missingProperty("optionId", "option_id", reader)
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: ItemOptionSetMemberDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("price")
        bigDecimalAdapter.toJson(writer, value.price)
        writer.name("option_set_id")
        longAdapter.toJson(writer, value.optionSetId)
        writer.name("option_id")
        longAdapter.toJson(writer, value.optionId)
        writer.endObject()
    }

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ItemOptionSetMemberDataModel")
        append(')')
    }
}
