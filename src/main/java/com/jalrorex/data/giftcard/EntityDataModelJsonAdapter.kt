/*
 * Converts EntityDataModel to and from a JSON object with nine keys through Moshi's streaming API.
 * Five delegate adapters are created once from the Moshi instance and shared. One string adapter
 * serves three required fields, one nullable string adapter serves two optional ones, and one
 * boolean adapter serves both flags. fromJson walks the object into locals, then builds the model,
 * failing for any required key that never appeared. toJson writes all nine keys in the order of
 * the options list.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class EntityDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EntityDataModel>() {

    /**
     * Each key's index here is the number matched by the when in fromJson, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "datetime",
        "is_debit",
        "is_gift_card",
        "input_type",
        "last4",
        "transaction_response",
        "credit_card_input_type",
        "name_on_card"
    )

    private val transactionIdAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "transactionId"
    )

    /**
     * This one instance reads the three required string keys datetime, last4 and
     * credit_card_input_type; each read is checked for null below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "dateTime"
    )

    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "debit"
    )

    /**
     * Shared by the optional input_type and name_on_card keys, whose null results are kept as they
     * are.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "inputType"
    )

    private val transactionResponseAdapter: JsonAdapter<TransactionResponseDataModel> = moshi.adapter(
        TransactionResponseDataModel::class.java,
        emptySet(),
        "transactionResponse"
    )

    override fun fromJson(reader: JsonReader): EntityDataModel {
        var transactionId: Long? = null
        var dateTime: String? = null
        var debit: Boolean? = null
        var giftCard: Boolean? = null
        var inputType: String? = null
        var last4: String? = null
        var transactionResponse: TransactionResponseDataModel? = null
        var creditCardInputType: String? = null
        var nameOnCard: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier local, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    transactionId = transactionIdAdapter.fromJson(reader)
                    // An explicit JSON null for a required key fails here at once with
                    // unexpectedNull, naming both the property and the JSON key; an absent key is
                    // only caught after endObject.
                    if (transactionId == null) {
                        throw Util.unexpectedNull("transactionId", "id", reader)
                    }
                }
                1 -> {
                    dateTime = stringAdapter.fromJson(reader)
                    if (dateTime == null) {
                        throw Util.unexpectedNull("dateTime", "datetime", reader)
                    }
                }
                2 -> {
                    debit = booleanAdapter.fromJson(reader)
                }
                3 -> {
                    giftCard = booleanAdapter.fromJson(reader)

                }
                4 -> {
                    inputType = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    last4 = stringAdapter.fromJson(reader)
                    if (last4 == null) {
                        throw Util.unexpectedNull("last4", "last4", reader)
                    }
                }
                6 -> {
                    transactionResponse = transactionResponseAdapter.fromJson(reader)
                    if (transactionResponse == null) {
                        throw Util.unexpectedNull(
                            "transactionResponse",
                            "transaction_response",
                            reader
                        )
                    }
                }
                7 -> {
                    creditCardInputType = stringAdapter.fromJson(reader)
                    if (creditCardInputType == null) {
                        throw Util.unexpectedNull(
                            "creditCardInputType",
                            "credit_card_input_type",
                            reader
                        )
                    }
                }
                8 -> {
                    nameOnCard = nullableStringAdapter.fromJson(reader)

                }
                -1 -> {
                    // Unknown keys are dropped: skipName then skipValue consume the name and its
                    // whole value, nested objects included, so the loop stays aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Named arguments are evaluated in the order written. For example,
        // {"id":5,"datetime":"x","last4":"1234"} fails here with missingProperty on
        // transactionResponse, while the optional fields simply stay null.
        return EntityDataModel(
            transactionId = transactionId ?: throw Util.missingProperty("transactionId", "id", reader),
            dateTime = dateTime ?: throw Util.missingProperty("dateTime", "datetime", reader),
            last4 = last4 ?: throw Util.missingProperty("last4", "last4", reader),
            transactionResponse = transactionResponse ?: throw Util.missingProperty(
                "transactionResponse",
                "transaction_response",
                reader
            ),
            creditCardInputType = creditCardInputType
                ?: throw Util.missingProperty(
                    "creditCardInputType",
                    "credit_card_input_type",
                    reader
                ),
            debit = debit,
            giftCard = giftCard,
            inputType = inputType,
            nameOnCard = nameOnCard
        )
    }

    override fun toJson(writer: JsonWriter, value: EntityDataModel?) {
        // A null model is rejected instead of being written as JSON null; wrap this adapter with
        // nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        transactionIdAdapter.toJson(writer, value.transactionId)
        writer.name("datetime")
        stringAdapter.toJson(writer, value.dateTime)
        writer.name("is_debit")
        // Null flags and optional strings are passed to their adapters as null, so whether their
        // keys appear in the output depends on the writer's serializeNulls setting.
        booleanAdapter.toJson(writer, value.debit)
        writer.name("is_gift_card")
        booleanAdapter.toJson(writer, value.giftCard)
        writer.name("input_type")
        nullableStringAdapter.toJson(writer, value.inputType)
        writer.name("last4")
        stringAdapter.toJson(writer, value.last4)
        writer.name("transaction_response")
        transactionResponseAdapter.toJson(writer, value.transactionResponse)
        writer.name("credit_card_input_type")
        stringAdapter.toJson(writer, value.creditCardInputType)
        writer.name("name_on_card")
        nullableStringAdapter.toJson(writer, value.nameOnCard)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(EntityDataModel)"
    }

}
