/*
 * Reads and writes UpdateCardResponse as JSON, delegating nested objects and both optional strings
 * to adapters taken from Moshi. fromJson records in a bit mask which optional keys appeared. When
 * both appeared it calls the constructor directly; otherwise it passes the mask to Kotlin's
 * default-argument constructor so absent fields take their declared defaults. That constructor is
 * looked up by reflection once and kept in constructorCache.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.EntityDataModelV2
import com.jalrorex.data.giftcard.TransactionResponseDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateCardResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UpdateCardResponse>() {

    private val nameOptions: JsonReader.Options = JsonReader.Options.of(
        "transaction_response", "entity", "invoice_number", "unique_id"
    )

    private val transactionResponseAdapter: JsonAdapter<TransactionResponseDataModel> =
        moshi.adapter(TransactionResponseDataModel::class.java, emptySet(), "transactionResponse")

    private val entityAdapter: JsonAdapter<EntityDataModelV2> =
        moshi.adapter(EntityDataModelV2::class.java, emptySet(), "entity")

    /**
     * One String adapter serves both invoice_number and unique_id; it may return null, so both
     * fields accept an explicit JSON null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "invoiceNumber")

    /**
     * Volatile, so a constructor found by one thread is seen by others; a race between threads at
     * worst repeats the reflective lookup.
     */
    @Volatile
    private var constructorCache: Constructor<UpdateCardResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UpdateCardResponse)"

    override fun fromJson(reader: JsonReader): UpdateCardResponse {
        var constructorCache: Constructor<UpdateCardResponse>?
        reader.beginObject()
        // All bits start set; bit 2 stands for invoiceNumber and bit 3 for uniqueId, and a set bit
        // means that parameter takes its default.
        var mask: Int = -1
        var transactionResponse: TransactionResponseDataModel? = null
        var entity: EntityDataModelV2? = null
        var invoiceNumber: String? = null
        var uniqueId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.nameOptions)) {
                0 -> transactionResponse = this.transactionResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "transactionResponse", "transaction_response", reader)
                1 -> entity = this.entityAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "entity", "entity", reader)
                2 -> {
                    invoiceNumber = this.stringAdapter.fromJson(reader)
                    // Clears bit 2 even when the value read is null, so an explicit null is passed
                    // on rather than defaulted; for this field both give null.
                    mask = 4.inv() and mask
                }
                3 -> {
                    uniqueId = this.stringAdapter.fromJson(reader)
                    mask = 8.inv() and mask
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> Unit
            }
        }
        reader.endObject()
        // Both optional keys were seen: -1 with bits 4 and 8 cleared is -13, so every argument is
        // known and the primary constructor is called without reflection.
        if (mask == -13) {
            return UpdateCardResponse(
                transactionResponse = transactionResponse ?: throw Util.missingProperty(
                    "transactionResponse", "transaction_response", reader),
                entity = entity ?: throw Util.missingProperty("entity", "entity", reader),
                invoiceNumber = invoiceNumber,
                uniqueId = uniqueId
            )
        }
        constructorCache = this.constructorCache
        if (constructorCache == null) {
            // Matches the default-argument constructor's signature: the four properties, an int
            // mask and a DEFAULT_CONSTRUCTOR_MARKER slot.
            constructorCache = UpdateCardResponse::class.java.getDeclaredConstructor(
                TransactionResponseDataModel::class.java, EntityDataModelV2::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorCache = constructorCache
        }
        // For example, if only invoice_number is present, the mask is -5 and bit 3 is still set,
        // so uniqueId takes its default null; the final null fills the marker parameter.
        return constructorCache.newInstance(
            transactionResponse ?: throw Util.missingProperty("transactionResponse",
                "transaction_response", reader),
            entity ?: throw Util.missingProperty("entity", "entity", reader),
            invoiceNumber,
            uniqueId,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateCardResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transaction_response")
        transactionResponseAdapter.toJson(writer, value_.transactionResponse)
        writer.name("entity")
        entityAdapter.toJson(writer, value_.entity)
        writer.name("invoice_number")
        // Null strings are written as JSON null rather than omitted, so both keys always appear.
        stringAdapter.toJson(writer, value_.invoiceNumber)
        writer.name("unique_id")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.endObject()
    }
}
