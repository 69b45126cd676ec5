/*
 * Reads and writes DetailsReport as a JSON object whose three values are handled by nested
 * adapters, fetched from Moshi once when this adapter is built. fromJson collects transactions,
 * reversals and summary in whatever order they appear and skips unknown keys. It builds the report
 * only after endObject, so an absent key is reported there, while an explicit null is rejected as
 * soon as it is read. toJson writes the same three keys in a fixed order.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DetailsReportJsonAdapter(moshi: Moshi) : JsonAdapter<DetailsReport>() {

    private val options: JsonReader.Options = JsonReader.Options.of("transactions", "reversals", "summary")

    /**
     * The adapter is requested for a parameterized List of DetailsReportTransaction, so each
     * element goes through that element type's adapter. An empty JSON array yields an empty list,
     * which passes, because only null is checked.
     */
    private val transactionsAdapter: JsonAdapter<List<DetailsReportTransaction>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            DetailsReportTransaction::class.java), emptySet(), "transactions")

    private val reversalsAdapter: JsonAdapter<DetailsReportReversal> =
            moshi.adapter(DetailsReportReversal::class.java, emptySet(), "reversals")

    private val summaryAdapter: JsonAdapter<DetailsReportSummary> =
            moshi.adapter(DetailsReportSummary::class.java, emptySet(), "summary")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DetailsReport").append(')')
    }

    override fun fromJson(reader: JsonReader): DetailsReport {
        var transactions: List<DetailsReportTransaction>? = null
        var reversals: DetailsReportReversal? = null
        var summary: DetailsReportSummary? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Indexes follow the options order: 0 is transactions, 1 is reversals and 2 is
            // summary. A repeated key replaces the earlier value.
            when (reader.selectName(options)) {
                0 ->
                    transactions = transactionsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("transactions", "transactions", reader)
                1 ->
                    reversals = reversalsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("reversals", "reversals", reader)
                2 ->
                    summary = summaryAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("summary", "summary", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object with transactions and summary but no reversals reaches this point
        // with reversals still null, so missingProperty throws for reversals.
        return DetailsReport(
            transactions = transactions ?: throw Util.missingProperty("transactions",
                "transactions", reader),
            reversals = reversals ?: throw Util.missingProperty("reversals", "reversals", reader),
            summary = summary ?: throw Util.missingProperty("summary", "summary", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DetailsReport?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactions")
        transactionsAdapter.toJson(writer, value.transactions)
        writer.name("reversals")
        reversalsAdapter.toJson(writer, value.reversals)
        writer.name("summary")
        summaryAdapter.toJson(writer, value.summary)
        writer.endObject()
    }
}
