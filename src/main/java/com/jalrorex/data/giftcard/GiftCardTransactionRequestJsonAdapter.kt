/*
 * Reads and writes GiftCardTransactionRequest as a JSON object with six fixed keys, delegating
 * each value to a child adapter obtained from the Moshi instance at construction. fromJson matches
 * each key by its index in options and collects the values into local nullables. After the object
 * closes, it builds the result through the primary constructor, or through a reflective
 * default-arguments constructor cached in cachedConstructor when type was absent. toJson writes
 * the same keys in the same order.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftCardTransactionRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GiftCardTransactionRequest>() {
    /**
     * Key order here fixes the indices that selectName returns and that the when in fromJson
     * switches on; reordering one without the other maps values onto the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "type",
            "update_ticket",
            "transaction_data",
            "card",
            "receipt",
            "user_events",
        )

    /**
     * Shared by type and user_events, both plain non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "type",
        )

    /**
     * Boxed Boolean type, so the adapter can yield null for update_ticket.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "updateTicket")

    private val transactionDataAdapter: JsonAdapter<TransactionDataDataModel> =
        moshi.adapter(TransactionDataDataModel::class.java, emptySet(), "transactionData")

    private val cardAdapter: JsonAdapter<GiftCardDataModel> =
        moshi.adapter(GiftCardDataModel::class.java, emptySet(), "card")

    private val receiptAdapter: JsonAdapter<GiftCardReceiptDataModel> =
        moshi.adapter(GiftCardReceiptDataModel::class.java, emptySet(), "receipt")

    /**
     * Reflective lookup result reused across calls; Volatile makes a stored value visible to other
     * threads, and concurrent first calls may each look it up and store an equivalent constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<GiftCardTransactionRequest>? = null

    override fun fromJson(reader: JsonReader): GiftCardTransactionRequest {
        var type: String? = null
        var updateTicket: Boolean? = null
        var transactionData: TransactionDataDataModel? = null
        var card: GiftCardDataModel? = null
        var receipt: GiftCardReceiptDataModel? = null
        var userEvents: String? = null
        // Bit mask of parameters still needing their Kotlin default: it starts with every bit set,
        // and bit 0 (type) is cleared once type is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra keys don't
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null is rejected here, while a missing key is only reported
                    // after the object ends; a repeated key overwrites the earlier value.
                    type =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }

                1 -> {
                    // No null check: update_ticket accepts null, and an absent key leaves it null
                    // because the property has no default.
                    updateTicket = booleanAdapter.fromJson(reader)
                }

                2 -> {
                    transactionData =
                        transactionDataAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "transactionData",
                                "transaction_data",
                                reader,
                            )
                }

                3 -> {
                    card =
                        cardAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("card", "card", reader)
                }

                4 -> {
                    receipt =
                        receiptAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("receipt", "receipt", reader)
                }

                5 -> {
                    userEvents =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userEvents", "user_events", reader)
                }
            }
        }
        reader.endObject()
        // Equal only when type was read, e.g. -1 and 0xfffffffe gives 0xfffffffe, so every value
        // is known and the plain constructor is used; if type was absent, mask0 stays -1 and the
        // else branch applies.
        if (mask0 == 0xfffffffe.toInt()) {
            // The type!! cannot fail here, because bit 0 is cleared only right after type is
            // assigned a non-null value.
            return GiftCardTransactionRequest(
                type = type!!,
                updateTicket = updateTicket,
                transactionData =
                    transactionData ?: throw Util.missingProperty(
                        "transactionData",
                        "transaction_data",
                        reader,
                    ),
                card = card ?: throw Util.missingProperty("card", "card", reader),
                receipt = receipt ?: throw Util.missingProperty("receipt", "receipt", reader),
                userEvents =
                    userEvents ?: throw Util.missingProperty(
                        "userEvents",
                        "user_events",
                        reader,
                    ),
            )
        } else {
            // Kotlin's synthetic constructor takes the six fields, then an Int mask and a marker;
            // a set bit tells it to ignore the passed value and use the declared default.
            val constructor =
                this.cachedConstructor ?: GiftCardTransactionRequest::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        Boolean::class.javaObjectType,
                        TransactionDataDataModel::class.java,
                        GiftCardDataModel::class.java,
                        GiftCardReceiptDataModel::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.cachedConstructor = it }

            // type is null here but bit 0 of mask0 is set, so the constructor substitutes "gc";
            // the required fields still throw missingProperty before any instance is created.
            val localInstance =
                constructor.newInstance(
                    type,
                    updateTicket,
                    transactionData ?: throw Util.missingProperty(
                        "transactionData",
                        "transaction_data",
                        reader,
                    ),
                    card ?: throw Util.missingProperty("card", "card", reader),
                    receipt ?: throw Util.missingProperty("receipt", "receipt", reader),
                    userEvents ?: throw Util.missingProperty("userEvents", "user_events", reader),
                    mask0,
                    null,
                )

            return localInstance
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: GiftCardTransactionRequest?,
    ) {
        // Only non-null objects are written; callers wanting null output wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written in declaration order, with update_ticket handed to its adapter
        // as-is even when null.
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("update_ticket")
        booleanAdapter.toJson(writer, value.updateTicket)

        writer.name("transaction_data")
        transactionDataAdapter.toJson(writer, value.transactionData)

        writer.name("card")
        cardAdapter.toJson(writer, value.card)

        writer.name("receipt")
        receiptAdapter.toJson(writer, value.receipt)

        writer.name("user_events")
        stringAdapter.toJson(writer, value.userEvents)
        writer.endObject()
    }

    /**
     * Capacity 48 matches the output length: 21 for the prefix, 26 for the class name and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String =
        buildString(48) {
            append("GeneratedJsonAdapter(").append("GiftCardTransactionRequest").append(')')
        }
}
