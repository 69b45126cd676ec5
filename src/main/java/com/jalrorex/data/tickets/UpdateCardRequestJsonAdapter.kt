/*
 * Converts UpdateCardRequest to and from a JSON object with the keys credit_card, ticket_close and
 * transaction_data. Each key is handled by a delegate adapter obtained from the Moshi instance at
 * construction. Reading collects the three values in any order and skips unknown keys, then
 * requires all three to be present and non-null. Writing emits the three keys in a fixed order.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UpdateCardRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateCardRequest>() {

    /**
     * selectName returns the position of a matched key in this list, so the indexes 0, 1 and 2 in
     * fromJson depend on this order.
     */
    private val nameOptions: JsonReader.Options =
        JsonReader.Options.of("credit_card", "ticket_close", "transaction_data")

    private val creditCardAdapter: JsonAdapter<CreditCardDataModel> =
        moshi.adapter(CreditCardDataModel::class.java, emptySet(), "creditCard")

    /**
     * Requested as the primitive boolean type; javaPrimitiveType is non-null for Boolean, so the
     * !! cannot fail.
     */
    private val ticketCloseAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "ticketClose")

    private val transactionDataAdapter: JsonAdapter<TransactionDataDataModel> =
        moshi.adapter(TransactionDataDataModel::class.java, emptySet(), "transactionData")

    override fun toString(): String = "GeneratedJsonAdapter(UpdateCardRequest)"

    override fun fromJson(reader: JsonReader): UpdateCardRequest {
        var creditCard: CreditCardDataModel? = null
        var ticketClose: Boolean? = null
        var transactionData: TransactionDataDataModel? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(nameOptions)) {
                // An explicit JSON null fails here at once; a repeated key overwrites the value
                // read earlier, so the last occurrence wins.
                0 -> creditCard = creditCardAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("creditCard", "credit_card", reader)
                1 -> ticketClose = ticketCloseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ticketClose", "ticket_close", reader)
                2 -> transactionData = transactionDataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("transactionData", "transaction_data", reader)
                -1 -> {
                    // Keys not in nameOptions are dropped together with their values, however
                    // deeply those values nest.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which raises missingProperty here only
        // after the whole object has been consumed.
        return UpdateCardRequest(
            creditCard = creditCard
                ?: throw Util.missingProperty("creditCard", "credit_card", reader),
            ticketClose = ticketClose
                ?: throw Util.missingProperty("ticketClose", "ticket_close", reader),
            transactionData = transactionData
                ?: throw Util.missingProperty("transactionData", "transaction_data", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateCardRequest?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Keys are always written in this order, whatever order they had when read.
        writer.beginObject()
        writer.name("credit_card")
        creditCardAdapter.toJson(writer, value_.creditCard)
        writer.name("ticket_close")
        ticketCloseAdapter.toJson(writer, value_.ticketClose)
        writer.name("transaction_data")
        transactionDataAdapter.toJson(writer, value_.transactionData)
        writer.endObject()
    }
}
