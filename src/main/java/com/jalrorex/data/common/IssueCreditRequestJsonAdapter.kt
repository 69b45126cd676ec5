/*
 * Reads and writes IssueCreditRequest as a JSON object with six fields through Moshi. fromJson
 * collects each field into a nullable local as it appears, in any order, and ignores unknown
 * names. It constructs the request only after the object ends. toJson writes all six names in the
 * fixed order amount, card, latitude, longitude, transaction_source, username. Field adapters are
 * taken once from Moshi at construction: one for strings, one for CreditCardDataModel and one for
 * primitive doubles. Each is shared by every field of its type.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IssueCreditRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IssueCreditRequest>() {
    /**
     * These positions must match the when branches in fromJson. For example, transaction_source is
     * index 4, so reordering this list alone would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amount", "card", "latitude",
            "longitude", "transaction_source", "username")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "amount")

    /**
     * Card values are read and written through whatever adapter Moshi supplies for
     * CreditCardDataModel.
     */
    private val creditCardDataModelAdapter: JsonAdapter<CreditCardDataModel> =
        moshi.adapter(CreditCardDataModel::class.java, emptySet(), "card")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "latitude")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("IssueCreditRequest").append(')')
    }

    /**
     * Latitude and longitude start as boxed nulls, so a missing coordinate is told apart from 0.0.
     * A JSON null throws unexpectedNull naming both the property and its key, such as
     * transactionSource and transaction_source. A missing field throws only after endObject.
     */
    override fun fromJson(reader: JsonReader): IssueCreditRequest {
        var amount: String? = null
        var card: CreditCardDataModel? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var transactionSource: String? = null
        var username: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> amount = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("amount", "amount", reader)
                1 -> card = creditCardDataModelAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("card", "card", reader)
                2 -> latitude = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("latitude", "latitude", reader)
                3 -> longitude = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("longitude", "longitude", reader)
                4 -> transactionSource = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("transactionSource", "transaction_source",
                                reader)
                5 -> username = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("username", "username", reader)
            }
        }
        reader.endObject()
        return IssueCreditRequest(
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
            card = card ?: throw Util.missingProperty("card", "card", reader),
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            transactionSource = transactionSource ?: throw
                    Util.missingProperty("transactionSource", "transaction_source", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: IssueCreditRequest?) {
        // A null request is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amount")
        stringAdapter.toJson(writer, value.amount)
        writer.name("card")
        creditCardDataModelAdapter.toJson(writer, value.card)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value.longitude)
        writer.name("transaction_source")
        stringAdapter.toJson(writer, value.transactionSource)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.endObject()
    }
}
