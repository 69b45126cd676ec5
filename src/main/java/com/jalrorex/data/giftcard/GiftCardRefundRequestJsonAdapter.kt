/*
 * Converts GiftCardRefundRequest to and from JSON with Moshi. At construction it gets one adapter
 * per value type from the Moshi instance and reuses them across fields. fromJson reads keys in any
 * order into local nullable holders, matching each name to options by index, then builds the
 * request and throws if a required field is absent. toJson writes all nine keys in one fixed
 * order. The order in options must match the branch numbers in fromJson, or values land in the
 * wrong fields.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class GiftCardRefundRequestJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardRefundRequest>() {
    /**
     * The index order here is what the when branches in fromJson rely on: type is 0 and latitude
     * is 8.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "transaction_id", "comment", "restock", "amount", "username", "transaction_source", "longitude",
            "latitude")

    /**
     * Shared by type and transaction_source, and both reject a JSON null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "transactionId")

    /**
     * Shared by comment and username, and both accept null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "comment")

    private val listOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "restock")

    private val bigDecimalAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "amount")

    /**
     * Shared by longitude and latitude.
     */
    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(),
            "longitude")

    override fun toString(): String = "GeneratedJsonAdapter(GiftCardRefundRequest)"

    override fun fromJson(reader: JsonReader): GiftCardRefundRequest {
        var type: String? = null
        var transactionId: Long? = null
        var comment: String? = null
        var restock: List<String>? = null
        var amount: BigDecimal? = null
        var username: String? = null
        var transactionSource: String? = null
        var longitude: BigDecimal? = null
        var latitude: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, so that key and its value are
            // skipped and unknown fields are ignored; a repeated known key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for type throws, while an absent type falls back to refund when
                // the request is built.
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> transactionId = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("transactionId", "transaction_id", reader)
                2 -> comment = nullableStringAdapter.fromJson(reader)
                3 -> restock = listOfStringAdapter.fromJson(reader)
                4 -> amount = bigDecimalAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("amount", "amount", reader)
                5 -> username = nullableStringAdapter.fromJson(reader)
                6 -> transactionSource = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("transactionSource", "transaction_source", reader)
                7 -> longitude = nullableBigDecimalAdapter.fromJson(reader)
                8 -> latitude = nullableBigDecimalAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Example: input with only transaction_id 5, amount and transaction_source gives type
        // refund and a null comment, restock, username, longitude and latitude; leaving out amount
        // throws missingProperty instead.
        return GiftCardRefundRequest(
            type = type ?: "refund",
            transactionId = transactionId
                ?: throw Util.missingProperty("transactionId", "transaction_id", reader),
            comment = comment,
            restock = restock,
            amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
            username = username,
            transactionSource = transactionSource
                ?: throw Util.missingProperty("transactionSource", "transaction_source", reader),
            longitude = longitude,
            latitude = latitude
        )
    }

    override fun toJson(writer: JsonWriter, value: GiftCardRefundRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine names are written even for null values; whether a null field appears in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("transaction_id")
        longAdapter.toJson(writer, value.transactionId)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value.comment)
        writer.name("restock")
        listOfStringAdapter.toJson(writer, value.restock)
        writer.name("amount")
        bigDecimalAdapter.toJson(writer, value.amount)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value.username)
        writer.name("transaction_source")
        stringAdapter.toJson(writer, value.transactionSource)
        writer.name("longitude")
        nullableBigDecimalAdapter.toJson(writer, value.longitude)
        writer.name("latitude")
        nullableBigDecimalAdapter.toJson(writer, value.latitude)
        writer.endObject()
    }
}
