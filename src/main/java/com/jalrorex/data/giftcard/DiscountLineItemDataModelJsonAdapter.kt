/*
 * Reads and writes a DiscountLineItemDataModel as a JSON object with eight keys through Moshi's
 * streaming reader and writer. Three delegate adapters, for Long, String and BigDecimal, are each
 * shared by every field of their type. fromJson gathers each value into a local as its key appears
 * and builds the model once the object closes. toJson writes all keys in a fixed order. No key is
 * required, so an absent key leaves its field null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.math.BigDecimal

class DiscountLineItemDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiscountLineItemDataModel>() {

    /**
     * selectName returns a key's position in this list, and the when branches in fromJson match
     * that number, so reordering or inserting a key here means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "type",
        "percentage",
        "rate",
        "amount",
        "transaction_id",
        "lava_id"
    )

    private val idAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "id"
    )
    private val nameAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "name"
    )

    /**
     * Shared by the percentage, rate and amount keys, just as nameAdapter serves name, type,
     * transaction_id and lava_id.
     */
    private val discountPercentAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(
        BigDecimal::class.java,
        emptySet(), "discountPercent"
    )

    override fun fromJson(reader: JsonReader): DiscountLineItemDataModel {
        var id: Long? = null
        var name: String? = null
        var type: String? = null
        var percent: BigDecimal? = null
        var rate: BigDecimal? = null
        var amount: BigDecimal? = null
        var txnId: String? = null
        var lavaId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key is repeated in the input, the later value overwrites the earlier one, since
            // each branch simply reassigns its local.
            when (reader.selectName(options)) {
                0 -> {
                    id = idAdapter.fromJson(reader)
                }
                1 -> {
                    name = nameAdapter.fromJson(reader)
                }
                2 -> {
                    type = nameAdapter.fromJson(reader)
                }
                3 -> {
                    percent = discountPercentAdapter.fromJson(reader)
                }
                4 -> {
                    rate = discountPercentAdapter.fromJson(reader)
                }
                5 -> {
                    amount = discountPercentAdapter.fromJson(reader)
                }
                6 -> {
                    txnId = nameAdapter.fromJson(reader)
                }
                7 -> {
                    lavaId = nameAdapter.fromJson(reader)
                }
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Arguments go by position, so their order must match the constructor's parameters; for
        // example, the local type fills the third parameter, which toJson reads back as
        // discountType.
        return DiscountLineItemDataModel(
            id,
            name,
            type,
            percent,
            rate,
            amount,
            txnId,
            lavaId
        )
    }

    override fun toJson(writer: JsonWriter, value: DiscountLineItemDataModel?) {
        // A null model is rejected rather than written as JSON null; callers that need null output
        // wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value.id)

        writer.name("name")
        nameAdapter.toJson(writer, value.name)

        writer.name("type")
        nameAdapter.toJson(writer, value.discountType)

        writer.name("percentage")
        discountPercentAdapter.toJson(writer, value.discountPercent)

        writer.name("rate")
        discountPercentAdapter.toJson(writer, value.discountRate)

        writer.name("amount")
        discountPercentAdapter.toJson(writer, value.discountAmount)

        writer.name("transaction_id")
        nameAdapter.toJson(writer, value.couponTransactionId)

        writer.name("lava_id")
        nameAdapter.toJson(writer, value.lavaId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"DiscountLineItemDataModel"})"
    }
}
