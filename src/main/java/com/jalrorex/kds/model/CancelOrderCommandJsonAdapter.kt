/*
 * Reads and writes CancelOrderCommand as a JSON object with a single orderId field. Other names,
 * including command and order, are skipped on read and never written on write. The String adapter
 * is fetched from Moshi once, and each call then reuses it.
 */
package com.jalrorex.kds.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CancelOrderCommandJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CancelOrderCommand>() {
    /**
     * Position 0 here is the index that selectName returns for "orderId".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "orderId")

    private val orderIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "orderId")

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("CancelOrderCommand").append(')')
    }

    override fun fromJson(reader: JsonReader): CancelOrderCommand {
        var orderId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null fails at this point. If the key appears more than once,
                // the last value wins.
                0 -> orderId = this.orderIdAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("orderId", "orderId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also skips nested objects, such as an order block.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key only surfaces here, after the whole object has been read, as a
        // missing-property error.
        return CancelOrderCommand(
                orderId = orderId ?: throw Util.missingProperty("orderId", "orderId", reader)
        )
    }

    /**
     * Only orderId is written, so JSON produced here has no command or order fields.
     */
    override fun toJson(writer: JsonWriter, value: CancelOrderCommand?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orderId")
        this.orderIdAdapter.toJson(writer, value.orderId)
        writer.endObject()
    }
}
