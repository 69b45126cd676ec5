/*
 * Converts DetailsRefundsOrVoids to and from a JSON object with the keys transactions and total.
 * Each value is handed to an adapter taken from the Moshi instance at construction. Reading
 * accepts the keys in any order and ignores unknown keys. The object is built only after the
 * closing brace, so a missing key is reported there, while a null value fails as soon as it is
 * read. Writing always emits both keys in a fixed order.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DetailsRefundsOrVoidsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DetailsRefundsOrVoids>() {

    /**
     * The key order here sets the indexes selectName returns: 0 for transactions, 1 for total, and
     * -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transactions", "total")

    private val transactionsAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "transactions")

    private val totalAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "total")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("DetailsRefundsOrVoids").append(')')
        }

    override fun fromJson(reader: JsonReader): DetailsRefundsOrVoids {
        var transactions: Int? = null
        var total: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one, so the last occurrence
            // wins.
            when (reader.selectName(options)) {
                0 -> {
                    transactions = transactionsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("transactions", "transactions", reader)
                }
                1 -> {
                    total = totalAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("total", "total", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DetailsRefundsOrVoids(
                transactions = transactions ?: throw Util.missingProperty("transactions",
                    "transactions", reader),
                total = total ?: throw Util.missingProperty("total", "total", reader)
                )
    }

    override fun toJson(writer: JsonWriter, value: DetailsRefundsOrVoids?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactions")
        transactionsAdapter.toJson(writer, value.transactions)
        writer.name("total")
        totalAdapter.toJson(writer, value.total)
        writer.endObject()
    }
}
