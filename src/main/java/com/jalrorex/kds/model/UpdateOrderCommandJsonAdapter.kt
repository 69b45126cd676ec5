/*
 * Converts an UpdateOrderCommand to and from a JSON object with one "order" key, and hands the
 * nested value to a KitchenDisplayOrder adapter taken from the given Moshi. fromJson scans keys
 * against a prebuilt name table, skips keys it does not know, and rejects an order that is null or
 * absent. toJson writes that single key and refuses a null command.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateOrderCommandJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateOrderCommand>() {
    /**
     * Index 0 of this table is "order", which is the index the when branch in fromJson checks.
     */
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("order")

    private val orderAdapter: JsonAdapter<KitchenDisplayOrder> =
            moshi.adapter<KitchenDisplayOrder>(KitchenDisplayOrder::class.java, emptySet(), "order")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("UpdateOrderCommand").append(')')
    }

    override fun fromJson(reader: JsonReader): UpdateOrderCommand {
        var order: KitchenDisplayOrder? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "order" and -1 for any other key. If "order" appears twice,
            // the last value wins.
            when (reader.selectName(nameOptions)) {
                0 -> {
                    order = orderAdapter.fromJson(reader)
                    // An explicit JSON null for "order" fails here, before the missing-property
                    // check runs.
                    if (order == null) {
                        throw Util.unexpectedNull("order", "order", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value leaves the reader on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return UpdateOrderCommand(
            order = order ?: throw Util.missingProperty("order", "order", reader)
        )
    }

    override fun toJson(writer: JsonWriter, `value`: UpdateOrderCommand?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("order")
        orderAdapter.toJson(writer, `value`.order)
        writer.endObject()
    }
}
