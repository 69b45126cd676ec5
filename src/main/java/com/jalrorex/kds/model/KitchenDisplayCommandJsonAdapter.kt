/*
 * Reads and writes KitchenDisplayCommand as a JSON object with command and order fields. Unknown
 * names are skipped. A field that is present but null throws at once, while a field that is absent
 * throws only after the object ends. Reading always builds the base class, so subclasses such as
 * CancelOrderCommand are not recovered from JSON. Writing emits the two fields of whatever
 * instance it is given.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class KitchenDisplayCommandJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KitchenDisplayCommand>() {
    /**
     * The order of these names fixes the indexes: 0 is command and 1 is order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "command",
            "order")

    private val commandAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "command")

    /**
     * Nested order parsing and writing is delegated to whatever adapter Moshi holds for
     * KitchenDisplayOrder.
     */
    private val orderAdapter: JsonAdapter<KitchenDisplayOrder> =
            moshi.adapter(KitchenDisplayOrder::class.java, emptySet(), "order")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("KitchenDisplayCommand").append(')')
    }

    override fun fromJson(reader: JsonReader): KitchenDisplayCommand {
        var command: String? = null
        var order: KitchenDisplayOrder? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // If a key repeats, the later value overwrites the earlier one.
                0 -> command = this.commandAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("command", "command", reader)
                1 -> order = this.orderAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("order", "order", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both checks run after endObject, so {"command":"x"} fails here on order.
        return KitchenDisplayCommand(
                command = command ?: throw Util.missingProperty("command", "command", reader),
                order = order ?: throw Util.missingProperty("order", "order", reader)
        )
    }

    /**
     * A null value throws. Callers that need nulls must use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: KitchenDisplayCommand?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("command")
        this.commandAdapter.toJson(writer, value.command)
        // The nested order is written in full, including for subclasses whose order holds only
        // placeholder values.
        writer.name("order")
        this.orderAdapter.toJson(writer, value.order)
        writer.endObject()
    }
}
