/*
 * Reads and writes PreAuthDataModel JSON for Moshi. fromJson collects the two nested objects
 * through their own adapters, then builds the model, whose constructor derives requestId from the
 * transaction data. toJson writes both objects followed by that derived request_id.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for PreAuthDataModel. Both objects are required; request_id is written but not
 * read, since it is derived from the transaction data.
 */
class PreAuthDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<PreAuthDataModel>() {
    /**
     * Only the two input keys are options, so a request_id in incoming JSON gets index -1 and is
     * skipped.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("credit_card", "transaction_data")

    private val creditCardAdapter: JsonAdapter<CreditCardDataModel> =
        moshi.adapter(CreditCardDataModel::class.java, emptySet(), "creditCard")

    private val transactionDataAdapter: JsonAdapter<TransactionDataDataModel> =
        moshi.adapter(TransactionDataDataModel::class.java, emptySet(), "transactionData")

    /**
     * Used only by toJson, for the derived request id.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "requestId")

    override fun toString(): String = "GeneratedJsonAdapter(PreAuthDataModel)"

    override fun fromJson(reader: JsonReader): PreAuthDataModel {
        var creditCard: CreditCardDataModel? = null
        var transactionData: TransactionDataDataModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull here, while a key that never appears
                // is caught after the loop as missingProperty. A repeated key keeps its last
                // value.
                0 -> creditCard = creditCardAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("creditCard", "credit_card", reader)
                1 -> transactionData = transactionDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("transactionData", "transaction_data", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The model is rebuilt from the parsed objects, so its request id always equals
        // transactionData.requestId, whatever the input carried.
        return PreAuthDataModel(
            creditCard = creditCard
                ?: throw Util.missingProperty("creditCard", "credit_card", reader),
            transactionData = transactionData
                ?: throw Util.missingProperty("transactionData", "transaction_data", reader),
        )
    }

    /**
     * A null model throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PreAuthDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("credit_card")
        creditCardAdapter.toJson(writer, value.creditCard)
        writer.name("transaction_data")
        transactionDataAdapter.toJson(writer, value.transactionData)
        // Written last, after both objects, from the value the model computed.
        writer.name("request_id")
        stringAdapter.toJson(writer, value.requestId)
        writer.endObject()
    }
}
