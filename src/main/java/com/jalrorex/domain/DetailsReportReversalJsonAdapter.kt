/*
 * Converts DetailsReportReversal to and from a JSON object with the keys refunds and voids. Both
 * values have the same type, so one nested adapter from Moshi serves both keys when reading and
 * writing. Reading accepts any key order and extra keys. It throws as soon as either value is JSON
 * null, and throws after the closing brace if either key never appeared.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DetailsReportReversalJsonAdapter(moshi: Moshi) : JsonAdapter<DetailsReportReversal>() {

    private val options: JsonReader.Options = JsonReader.Options.of("refunds", "voids")

    /**
     * The field name argument names only refunds, yet this one instance also decodes and encodes
     * voids, since both have the type DetailsRefundsOrVoids.
     */
    private val refundsOrVoidsAdapter: JsonAdapter<DetailsRefundsOrVoids> =
            moshi.adapter(DetailsRefundsOrVoids::class.java, emptySet(), "refunds")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("DetailsReportReversal").append(')')
        }

    override fun fromJson(reader: JsonReader): DetailsReportReversal {
        var refunds: DetailsRefundsOrVoids? = null
        var voids: DetailsRefundsOrVoids? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    refunds = refundsOrVoidsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("refunds", "refunds", reader)
                1 ->
                    voids = refundsOrVoidsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("voids", "voids", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: input holding only a voids object leaves refunds null here, so missingProperty
        // throws for refunds even though voids was parsed.
        return DetailsReportReversal(
            refunds = refunds ?: throw Util.missingProperty("refunds", "refunds", reader),
            voids = voids ?: throw Util.missingProperty("voids", "voids", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DetailsReportReversal?) {
        if (value == null) {
            throw NullPointerException("value_ was null! " +
                    "Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refunds")
        refundsOrVoidsAdapter.toJson(writer, value.refunds)
        writer.name("voids")
        refundsOrVoidsAdapter.toJson(writer, value.voids)
        writer.endObject()
    }
}
