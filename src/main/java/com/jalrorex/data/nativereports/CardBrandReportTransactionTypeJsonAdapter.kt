/*
 * Converts between JSON and CardBrandReportTransactionType with Moshi. fromJson collects the four
 * fields into locals as it walks the object, skips unknown keys and constructs the value after
 * endObject; toJson emits the same four names in order. Type, transactions and total collected are
 * required and reject JSON null. Cash discount amount accepts null and stays null when its key is
 * absent.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CardBrandReportTransactionTypeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CardBrandReportTransactionType>() {
    /**
     * selectName returns the position of a matched name in this list, and the when branches in
     * fromJson rely on it, so reordering the list would route values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "transactions",
            "totalCollected", "cashDiscountAmount")

    private val typeAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "type")

    private val transactionsAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!,
            emptySet(), "transactions")

    /**
     * This String adapter is separate from typeAdapter and serves only the nullable field, whose
     * null results are kept instead of rejected.
     */
    private val cashDiscountAmountAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "cashDiscountAmount")

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("CardBrandReportTransactionType").append(')')
    }

    override fun fromJson(reader: JsonReader): CardBrandReportTransactionType {
        reader.beginObject()
        var type: String? = null
        var transactions: Int? = null
        var totalCollected: String? = null
        var cashDiscountAmount: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = typeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                }
                1 -> {
                    transactions = transactionsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("transactions", "transactions", reader)
                }
                2 -> {
                    // typeAdapter is reused for totalCollected because both are non-null strings.
                    totalCollected = typeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("totalCollected", "totalCollected", reader)
                }
                // No null check here: a JSON null stores null, which the constructor accepts just
                // as it does an absent key.
                3 -> cashDiscountAmount = cashDiscountAmountAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the three required fields can fail as missing; cashDiscountAmount passes through as
        // whatever was read, possibly null.
        return CardBrandReportTransactionType(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                transactions = transactions ?: throw Util.missingProperty("transactions",
                        "transactions", reader),
                totalCollected = totalCollected ?: throw
                Util.missingProperty("totalCollected", "totalCollected", reader),
                cashDiscountAmount = cashDiscountAmount
        )
    }

    override fun toJson(writer: JsonWriter, value_: CardBrandReportTransactionType?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("transactions")
        transactionsAdapter.toJson(writer, value_.transactions)
        writer.name("totalCollected")
        typeAdapter.toJson(writer, value_.totalCollected)
        writer.name("cashDiscountAmount")
        cashDiscountAmountAdapter.toJson(writer, value_.cashDiscountAmount)
        writer.endObject()
    }
}
