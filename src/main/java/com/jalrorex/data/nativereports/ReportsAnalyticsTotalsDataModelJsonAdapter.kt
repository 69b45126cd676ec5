/*
 * Converts ReportsAnalyticsTotalsDataModel to and from a JSON object with the keys total and
 * quantity, using Moshi. The options table drives reading: selectName gives the index of the
 * current key, and that index picks the adapter that parses its value. toJson writes the same two
 * keys in the same order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.math.BigDecimal

class ReportsAnalyticsTotalsDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportsAnalyticsTotalsDataModel>() {

    /**
     * The order of names fixes the indexes that fromJson matches: 0 is total and 1 is quantity.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total", "quantity")

    private val totalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "total")
    private val quantityAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "quantity")

    override fun toString(): String = "GeneratedJsonAdapter(ReportsAnalyticsTotalsDataModel)"

    override fun fromJson(reader: JsonReader): ReportsAnalyticsTotalsDataModel {
        reader.beginObject()

        // A key absent from the JSON leaves its value null, and a repeated key keeps its last
        // value.
        var total: BigDecimal? = null
        var quantity: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> total = totalAdapter.fromJson(reader)
                1 -> quantity = quantityAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        return ReportsAnalyticsTotalsDataModel(total, quantity)
    }

    override fun toJson(writer: JsonWriter, model: ReportsAnalyticsTotalsDataModel?) {
        // A null model is rejected rather than written, so callers that need null output must wrap
        // the adapter with nullSafe().
        if (model == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("total")
        totalAdapter.toJson(writer, model.total)
        writer.name("quantity")
        quantityAdapter.toJson(writer, model.quantity)
        writer.endObject()
    }
}
