/*
 * Reads and writes LastTransactionResponseDataModel as a JSON object keyed state and receipts,
 * with field adapters taken from the Moshi instance at construction. fromJson holds each field in
 * a nullable local while keys arrive in any order, then builds the model after the object closes;
 * toJson writes both keys in fixed order.
 */
package com.jalrorex.data.transaction

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class LastTransactionResponseDataModelJsonAdapter(moshi: Moshi) :
        JsonAdapter<LastTransactionResponseDataModel>() {
    /**
     * The key order here fixes what selectName returns: 0 for state, 1 for receipts.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("state", "receipts")

    private val stateAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "state")

    private val receiptsAdapter: JsonAdapter<List<TransactionInfoResponseDataModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    TransactionInfoResponseDataModel::class.java), emptySet(), "receipts")

    override fun toString(): String {
        return StringBuilder(54)
                .append("GeneratedJsonAdapter(").append("LastTransactionResponseDataModel")
                .append(')')
                .toString()
    }

    override fun fromJson(reader: JsonReader): LastTransactionResponseDataModel {
        var state: String? = null
        var receipts: List<TransactionInfoResponseDataModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unmatched keys give -1 and are skipped, so extra payload fields are ignored; a
            // repeated key overwrites its earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, apart from an absent key,
                // which fails only below.
                0 -> state = stateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
                        "state", reader)
                1 -> receipts = receiptsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "receipts", "receipts", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence can be judged only once the whole object is read, so a missing state or receipts
        // throws missingProperty here.
        return LastTransactionResponseDataModel(
                state = state ?: throw Util.missingProperty("state", "state", reader),
                receipts = receipts ?: throw Util.missingProperty("receipts", "receipts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LastTransactionResponseDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("state")
        stateAdapter.toJson(writer, value_.state)
        writer.name("receipts")
        receiptsAdapter.toJson(writer, value_.receipts)
        writer.endObject()
    }
}
