/*
 * Reads and writes EntityDataModelV2 as a JSON object with Moshi. fromJson walks the object's
 * keys, maps each key to an index through options, and hands the value to a type-specific adapter.
 * It gathers results in nullable locals and builds the model only after endObject, failing on
 * required fields. toJson writes the same eight keys in a fixed order.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EntityDataModelV2JsonAdapter(
    moshi: Moshi
) : JsonAdapter<EntityDataModelV2>() {
    /**
     * The position of each name here is the index that selectName returns, from "id" at 0 to
     * "name_on_card" at 7, so this order must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "datetime",
            "is_debit", "is_gift_card", "input_type", "last4", "credit_card_input_type",
            "name_on_card")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
            emptySet(), "transactionId")

    /**
     * Shared by dateTime, last4 and creditCardInputType; fromJson rejects a null from it for each
     * of them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "dateTime")

    /**
     * Uses the boxed Boolean type, so debit and giftcard can come back null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "debit")

    /**
     * Same type as stringAdapter, but fromJson keeps its null results for inputType and
     * nameOnCard.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "inputType")

    /**
     * The capacity of 39 is the exact length of "GeneratedJsonAdapter(EntityDataModelV2)": 21 + 17
     * + 1.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("EntityDataModelV2").append(')') }

    override fun fromJson(reader: JsonReader): EntityDataModelV2 {
        // Every local starts null so that a key absent from the object can be detected after the
        // loop. A repeated key overwrites the earlier value.
        var transactionId: Long? = null
        var dateTime: String? = null
        var debit: Boolean? = null
        var giftcard: Boolean? = null
        var inputType: String? = null
        var last4: String? = null
        var creditCardInputType: String? = null
        var nameOnCard: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws unexpectedNull here, which is
                // separate from the missingProperty thrown for an absent key.
                0 -> transactionId = longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("transactionId", "id", reader)
                1 -> dateTime = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("dateTime", "datetime", reader)
                2 -> debit = booleanAdapter.fromJson(reader)
                3 -> giftcard = booleanAdapter.fromJson(reader)
                4 -> inputType = nullableStringAdapter.fromJson(reader)
                5 -> last4 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("last4",
                        "last4", reader)
                6 -> creditCardInputType = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("creditCardInputType", "credit_card_input_type", reader)
                7 -> nameOnCard = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required field never seen throws missingProperty. For example, {"id":1} fails on
        // dateTime first.
        return EntityDataModelV2(
            transactionId = transactionId ?: throw Util.missingProperty("transactionId", "id", reader),
            dateTime = dateTime ?: throw Util.missingProperty("dateTime", "datetime", reader),
            debit = debit,
            giftcard = giftcard,
            inputType = inputType,
            last4 = last4 ?: throw Util.missingProperty("last4", "last4", reader),
            creditCardInputType = creditCardInputType ?: throw Util.missingProperty("creditCardInputType", "credit_card_input_type", reader),
            nameOnCard = nameOnCard
        )
    }

    override fun toJson(writer: JsonWriter, value: EntityDataModelV2?) {
        // A null model is rejected rather than written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.transactionId)
        writer.name("datetime")
        stringAdapter.toJson(writer, value.dateTime)
        writer.name("is_debit")
        booleanAdapter.toJson(writer, value.debit)
        writer.name("is_gift_card")
        booleanAdapter.toJson(writer, value.giftcard)
        writer.name("input_type")
        nullableStringAdapter.toJson(writer, value.inputType)
        writer.name("last4")
        stringAdapter.toJson(writer, value.last4)
        writer.name("credit_card_input_type")
        stringAdapter.toJson(writer, value.creditCardInputType)
        writer.name("name_on_card")
        nullableStringAdapter.toJson(writer, value.nameOnCard)
        writer.endObject()
    }
}
