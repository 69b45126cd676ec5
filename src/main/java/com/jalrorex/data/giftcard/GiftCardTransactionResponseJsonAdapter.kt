/*
 * Reads and writes GiftCardTransactionResponse as a JSON object with keys entity, receipt and
 * sale_type, each handled by a child adapter from Moshi. No field has a default, so fromJson
 * always calls the primary constructor directly, with no mask or reflection, once every key has
 * been seen.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GiftCardTransactionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GiftCardTransactionResponse>() {
    /**
     * Indices 0 to 2 here must match the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "entity",
            "receipt",
            "sale_type",
        )

    private val entityAdapter: JsonAdapter<EntityDataModel> =
        moshi.adapter(EntityDataModel::class.java, emptySet(), "entity")

    private val receiptAdapter: JsonAdapter<GiftCardReceiptDataModel> =
        moshi.adapter(GiftCardReceiptDataModel::class.java, emptySet(), "receipt")

    private val saleTypeAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "saleType")

    override fun fromJson(reader: JsonReader): GiftCardTransactionResponse {
        var entity: EntityDataModel? = null
        var receipt: GiftCardReceiptDataModel? = null
        var saleType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognized keys and their values are skipped.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null throws unexpectedNull immediately; a repeated key overwrites the
                    // earlier value.
                    entity =
                        entityAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("entity", "entity", reader)
                }

                1 -> {
                    receipt =
                        receiptAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("receipt", "receipt", reader)
                }

                2 -> {
                    saleType =
                        saleTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("saleType", "sale_type", reader)
                }
            }
        }
        reader.endObject()
        // Any key never seen throws missingProperty, checked in parameter order, so the first
        // absent one of entity, receipt and sale_type is the one reported.
        return GiftCardTransactionResponse(
            entity = entity ?: throw Util.missingProperty("entity", "entity", reader),
            receipt = receipt ?: throw Util.missingProperty("receipt", "receipt", reader),
            saleType = saleType ?: throw Util.missingProperty("saleType", "sale_type", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: GiftCardTransactionResponse?,
    ) {
        // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("entity")
        entityAdapter.toJson(writer, value.entity)

        writer.name("receipt")
        receiptAdapter.toJson(writer, value.receipt)

        writer.name("sale_type")
        saleTypeAdapter.toJson(writer, value.saleType)
        writer.endObject()
    }

    /**
     * Capacity 49 is 21 for the prefix, 27 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(").append("GiftCardTransactionResponse").append(')')
        }
}
