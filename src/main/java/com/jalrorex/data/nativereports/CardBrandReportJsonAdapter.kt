/*
 * Reads and writes a CardBrandReport as a JSON object with keys "transactionsTypes" and "summary",
 * passing the list and the summary to adapters taken from the Moshi instance at construction.
 * fromJson holds each field in a nullable local while keys arrive in any order, then builds the
 * report only when both were seen; toJson writes both keys in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class CardBrandReportJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CardBrandReport>() {
    /**
     * The order sets the indexes: selectName gives 0 for "transactionsTypes" and 1 for "summary",
     * matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transactionsTypes", "summary")

    private val transactionTypesAdapter: JsonAdapter<List<CardBrandReportTransactionType>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CardBrandReportTransactionType::class.java),
            emptySet(), "transactionTypes")

    private val summaryAdapter: JsonAdapter<CardBrandReportSummary> =
            moshi.adapter(CardBrandReportSummary::class.java, emptySet(), "summary")

    public override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("CardBrandReport").append(')') }

    public override fun fromJson(reader: JsonReader): CardBrandReport {
        var transactionTypes: List<CardBrandReportTransactionType>? = null
        var summary: CardBrandReportSummary? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws unexpectedNull here, so an explicit null and an absent key
                // raise different errors.
                0 -> transactionTypes =
                        transactionTypesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("transactionTypes", "transactionsTypes", reader)
                1 -> summary =
                        summaryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summary", "summary", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader positioned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws missingProperty; a key that repeats keeps its last value.
        return CardBrandReport(
            transactionTypes = transactionTypes ?: throw Util.missingProperty("transactionTypes",
                    "transactionsTypes", reader),
            summary = summary ?: throw Util.missingProperty("summary", "summary", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: CardBrandReport?) {
        // A null report can't be written here; callers need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactionsTypes")
        transactionTypesAdapter.toJson(writer, value_.transactionTypes)
        writer.name("summary")
        summaryAdapter.toJson(writer, value_.summary)
        writer.endObject()
    }
}
