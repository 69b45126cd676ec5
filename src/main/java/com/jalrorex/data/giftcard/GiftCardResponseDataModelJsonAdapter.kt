/*
 * Reads and writes GiftCardResponseDataModel as a JSON object with fourteen snake_case keys.
 * fromJson reads the object once, routing each key by its index in options to one of four delegate
 * adapters. It collects the values in local variables and builds the model after endObject.
 * Delegates are shared by type: one BigDecimal adapter serves all three amounts, one String
 * adapter serves seven text fields, and one Long adapter serves three numeric fields. toJson emits
 * the keys in the same order as options.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class GiftCardResponseDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardResponseDataModel>() {
    /**
     * A key's position here is what selectName returns, so inserting a key shifts every later when
     * branch; for example, gc_id is 11 and http_status_code is 13.
     */
    private val options = JsonReader.Options.of(
        "amount_requested", "authorized_amount", "available_balance", "processor_reference_token",
        "response", "status_code", "status_message", "response_code",
        "processor_response_id", "last4", "gift_card_type", "gc_id",
        "gift_card_reference_id", "http_status_code"
    )

    /**
     * Moshi's built-in adapters cover primitives, their boxes and String but not BigDecimal, so
     * this lookup relies on a BigDecimal adapter being registered on the Moshi instance.
     */
    private val amountRequestedAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "amountRequested")
    private val processorRefTokenAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "processorRefToken")
    /**
     * statusMessage has its own String delegate even though it resolves the same type as
     * processorRefTokenAdapter; it is the one field whose null is rejected.
     */
    private val statusMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "statusMessage")
    private val processorResponseIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "processorResponseId")

    override fun fromJson(reader: JsonReader): GiftCardResponseDataModel {
        // Every local starts as null so that an absent key can be detected after the loop, though
        // only statusMessage is checked for this.
        var amountRequested: BigDecimal? = null
        var authorizedAmount: BigDecimal? = null
        var availableBalance: BigDecimal? = null
        var processorRefToken: String? = null
        var response: String? = null
        var statusCode: String? = null
        var statusMessage: String? = null
        var responseCode: String? = null
        var processorResponseId: Long? = null
        var last4: String? = null
        var giftCardType: String? = null
        var giftCardId: Long? = null
        var giftCardReferenceId: String? = null
        var httpStatusCode: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may arrive in any order. A repeated key overwrites the earlier value, because
            // each branch only assigns.
            when (reader.selectName(options)) {
                0 -> amountRequested = amountRequestedAdapter.fromJson(reader)
                1 -> authorizedAmount = amountRequestedAdapter.fromJson(reader)
                2 -> availableBalance = amountRequestedAdapter.fromJson(reader)
                3 -> processorRefToken = processorRefTokenAdapter.fromJson(reader)
                4 -> response = processorRefTokenAdapter.fromJson(reader)
                5 -> statusCode = processorRefTokenAdapter.fromJson(reader)
                // An explicit null for status_message fails at once with unexpectedNull, whereas
                // every other branch accepts a null value.
                6 -> statusMessage = statusMessageAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusMessage", "status_message", reader)
                7 -> responseCode = processorRefTokenAdapter.fromJson(reader)
                8 -> processorResponseId = processorResponseIdAdapter.fromJson(reader)
                9 -> last4 = processorRefTokenAdapter.fromJson(reader)
                10 -> giftCardType = processorRefTokenAdapter.fromJson(reader)
                11 -> giftCardId = processorResponseIdAdapter.fromJson(reader)
                12 -> giftCardReferenceId = processorRefTokenAdapter.fromJson(reader)
                13 -> httpStatusCode = processorResponseIdAdapter.fromJson(reader)
                -1 -> {
                    // Skipping both the name and the value of an unknown key lets the loop's next
                    // hasNext call see the following key instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing status_message fails here with missingProperty, after endObject has consumed
        // the whole object. The local response fills the constructor parameter resoonse.
        return GiftCardResponseDataModel(
            amountRequested = amountRequested,
            authorizedAmount = authorizedAmount,
            availableBalance = availableBalance,
            processorRefToken = processorRefToken,
            resoonse = response,
            statusCode = statusCode,
            statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "status_message", reader),
            responseCode = responseCode,
            processorResponseId = processorResponseId,
            last4 = last4,
            giftCardType = giftCardType,
            giftCardId = giftCardId,
            giftCardReferenceId = giftCardReferenceId,
            httpStatusCode = httpStatusCode
        )
    }

    override fun toJson(writer: JsonWriter, model: GiftCardResponseDataModel?) {
        // Null input is rejected, so a caller that needs to write null must wrap this adapter with
        // nullSafe().
        if (model == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        // Every property is written, null or not. Whether a null value actually appears in the
        // output depends on the JsonWriter's serializeNulls setting.
        writer.beginObject()
        writer.name("amount_requested")
        amountRequestedAdapter.toJson(writer, model.amountRequested)
        writer.name("authorized_amount")
        amountRequestedAdapter.toJson(writer, model.authorizedAmount)
        writer.name("available_balance")
        amountRequestedAdapter.toJson(writer, model.availableBalance)
        writer.name("processor_reference_token")
        processorRefTokenAdapter.toJson(writer, model.processorRefToken)
        writer.name("response")
        processorRefTokenAdapter.toJson(writer, model.resoonse)
        writer.name("status_code")
        processorRefTokenAdapter.toJson(writer, model.statusCode)
        writer.name("status_message")
        statusMessageAdapter.toJson(writer, model.statusMessage)
        writer.name("response_code")
        processorRefTokenAdapter.toJson(writer, model.responseCode)
        writer.name("processor_response_id")
        processorResponseIdAdapter.toJson(writer, model.processorResponseId)
        writer.name("last4")
        processorRefTokenAdapter.toJson(writer, model.last4)
        writer.name("gift_card_type")
        processorRefTokenAdapter.toJson(writer, model.giftCardType)
        writer.name("gc_id")
        processorResponseIdAdapter.toJson(writer, model.giftCardId)
        writer.name("gift_card_reference_id")
        processorRefTokenAdapter.toJson(writer, model.giftCardReferenceId)
        writer.name("http_status_code")
        processorResponseIdAdapter.toJson(writer, model.httpStatusCode)
        writer.endObject()
    }

    /**
     * The capacity 47 is the exact length: 21 characters for GeneratedJsonAdapter(, 25 for the
     * type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = StringBuilder(47).apply { append("GeneratedJsonAdapter(").append("GiftCardResponseDataModel").append(')') }.toString()
}
