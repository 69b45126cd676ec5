/*
 * Converts a card-brand report summary between JSON and CardBrandReportSummary with Moshi.
 * fromJson walks the object once, matches each key against options by index and stores its value
 * in a local, then builds the summary only after the whole object has been read; toJson writes the
 * six fields back in a fixed order. One Int adapter and one String adapter, both taken from the
 * Moshi instance at construction, are shared by every field of their type. Every field is required
 * and non-null, so a JSON null or an absent key fails the parse.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CardBrandReportSummaryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CardBrandReportSummary>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep this same order; for example, "tax" at position 3 reaches branch 3.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("transactions", "netSalesWithoutCD", "cashDiscountAmount",
                    "tax", "tip", "totalCollected")

    private val transactionsAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!,
            emptySet(), "transactions")

    /**
     * Although it is looked up under the name netSalesWithoutCD, this single adapter reads and
     * writes all five string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "netSalesWithoutCD")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("CardBrandReportSummary").append(')')
    }

    override fun fromJson(reader: JsonReader): CardBrandReportSummary {
        reader.beginObject()
        var transactions: Int? = null
        var netSalesWithoutCD: String? = null
        var cashDiscountAmount: String? = null
        var tax: String? = null
        var tip: String? = null
        var totalCollected: String? = null
        while (reader.hasNext()) {
            // A key seen twice overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected here at once, as it is read, rather than
                    // later as a missing property.
                    transactions = transactionsAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("transactions", "transactions", reader)
                }
                1 -> {
                    netSalesWithoutCD = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("netSalesWithoutCD", "netSalesWithoutCD", reader)
                }
                2 -> {
                    cashDiscountAmount = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("cashDiscountAmount", "cashDiscountAmount", reader)
                }
                3 -> {
                    tax = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("tax", "tax", reader)
                }
                4 -> {
                    tip = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("tip", "tip", reader)
                }
                5 -> {
                    totalCollected = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("totalCollected", "totalCollected", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only now: a local that is still null means its key never
        // appeared, and missingProperty reports the first such field in parameter order.
        return CardBrandReportSummary(
                transactions = transactions ?: throw Util.missingProperty("transactions",
                        "transactions", reader),
                netSalesWithoutCD = netSalesWithoutCD ?: throw
                Util.missingProperty("netSalesWithoutCD", "netSalesWithoutCD", reader),
                cashDiscountAmount = cashDiscountAmount ?: throw
                Util.missingProperty("cashDiscountAmount", "cashDiscountAmount", reader),
                tax = tax ?: throw Util.missingProperty("tax", "tax", reader),
                tip = tip ?: throw Util.missingProperty("tip", "tip", reader),
                totalCollected = totalCollected ?: throw
                Util.missingProperty("totalCollected", "totalCollected", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CardBrandReportSummary?) {
        // Null is refused rather than written as JSON null, so call sites with nullable values
        // need the wrapped adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactions")
        transactionsAdapter.toJson(writer, value_.transactions)
        writer.name("netSalesWithoutCD")
        stringAdapter.toJson(writer, value_.netSalesWithoutCD)
        writer.name("cashDiscountAmount")
        stringAdapter.toJson(writer, value_.cashDiscountAmount)
        writer.name("tax")
        stringAdapter.toJson(writer, value_.tax)
        writer.name("tip")
        stringAdapter.toJson(writer, value_.tip)
        writer.name("totalCollected")
        stringAdapter.toJson(writer, value_.totalCollected)
        writer.endObject()
    }
}
