/*
 * Converts between the snake_case JSON of a gift card refund and GiftCardRefundResponse, in the
 * same shape Moshi's generated adapters use. fromJson reads the object once, matching each key to
 * its index in options and decoding it with one of four delegate adapters taken from the Moshi
 * instance at construction. toJson writes all eight keys back in the same order. Delegates are
 * shared by type, so the options order, the when indices and the toJson sequence must be changed
 * together.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.math.BigDecimal

class GiftCardRefundResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GiftCardRefundResponse>() {
    /**
     * selectName returns a key's position in this list, so each when branch in fromJson depends on
     * this order; for example, status_code is 6 and status_message is 7.
     */
    private val options = JsonReader.Options.of(
        "refund_id", "void_id", "response_code", "auth_code",
        "gift_card_reference_id", "available_balance", "status_code", "status_message"
    )

    /**
     * Each delegate comes from the Moshi instance passed in, so null handling and number parsing
     * follow that instance; the last argument names the property in error messages.
     */
    private val refundIdAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "refundId")
    private val responseCodeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "responseCode")
    private val authCodeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "authCode")
    private val availableBalanceAdapter: JsonAdapter<BigDecimal> = moshi.adapter(BigDecimal::class.java, emptySet(), "availableBalance")

    override fun fromJson(reader: JsonReader): GiftCardRefundResponse {
        var refundId: Long? = null
        var voidId: Long? = null
        var responseCode: String? = null
        var authCode: String? = null
        var giftCardReferenceId: String? = null
        var availableBalance: BigDecimal? = null
        var statusCode: String? = null
        var statusMessage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Three fields are required. An explicit JSON null for them fails here with
            // unexpectedNull, while an absent key is caught after the loop with missingProperty.
            when (reader.selectName(options)) {
                0 -> refundId = refundIdAdapter.fromJson(reader)
                1 -> voidId = refundIdAdapter.fromJson(reader)
                2 -> responseCode = responseCodeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("responseCode", "response_code", reader)

                3 -> authCode = authCodeAdapter.fromJson(reader)
                4 -> giftCardReferenceId = authCodeAdapter.fromJson(reader)
                5 -> availableBalance = availableBalanceAdapter.fromJson(reader)
                6 -> statusCode = responseCodeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusCode", "status_code", reader)

                7 -> statusMessage = responseCodeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusMessage", "status_message", reader)

                -1 -> {
                    // An index of -1 means the key is not in options. Skipping both the name and
                    // the value lets unknown fields pass without failing and leaves the reader at
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The ids, auth code, reference id and balance stay null when their keys are absent; only
        // the three required strings can throw here.
        return GiftCardRefundResponse(
            refundId = refundId,
            voidId = voidId,
            responseCode = responseCode ?: throw Util.missingProperty("responseCode", "response_code", reader),
            authCode = authCode,
            giftcardReferenceId = giftCardReferenceId,
            availableBalance = availableBalance,
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "status_code", reader),
            statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "status_message", reader)
        )
    }

    override fun toJson(writer: JsonWriter, response: GiftCardRefundResponse?) {
        // Null input is rejected rather than written, so a caller that needs to write null must
        // wrap this adapter with nullSafe().
        if (response == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("refund_id")
        refundIdAdapter.toJson(writer, response.refundId)
        writer.name("void_id")
        refundIdAdapter.toJson(writer, response.voidId)
        writer.name("response_code")
        responseCodeAdapter.toJson(writer, response.responseCode)
        writer.name("auth_code")
        authCodeAdapter.toJson(writer, response.authCode)
        writer.name("gift_card_reference_id")
        authCodeAdapter.toJson(writer, response.giftcardReferenceId)
        writer.name("available_balance")
        availableBalanceAdapter.toJson(writer, response.availableBalance)
        writer.name("status_code")
        responseCodeAdapter.toJson(writer, response.statusCode)
        writer.name("status_message")
        responseCodeAdapter.toJson(writer, response.statusMessage)
        writer.endObject()
    }

    /**
     * The capacity 44 is the exact length: 21 characters for GeneratedJsonAdapter(, 22 for the
     * type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = StringBuilder(44).apply { append("GeneratedJsonAdapter(").append("GiftCardRefundResponse").append(')') }.toString()
}
