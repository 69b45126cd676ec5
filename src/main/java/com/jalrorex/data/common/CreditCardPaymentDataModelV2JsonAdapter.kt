/*
 * Converts CreditCardPaymentDataModelV2 to and from a JSON object with the keys transaction_data,
 * gift_card_data and credit_card, passing each value to a Moshi adapter looked up once in the
 * constructor. fromJson reads into locals, rejects an explicit null for transaction_data or
 * credit_card, and then requires both keys to have appeared. A bitmask tracks gift_card_data
 * alone: if it appeared, the plain constructor runs; otherwise a cached reflective call to the
 * defaults constructor lets the class supply its default. toJson writes the three keys in a fixed
 * order.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.GiftCardLoadRequest
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreditCardPaymentDataModelV2JsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreditCardPaymentDataModelV2>() {
    /**
     * The position of each name is the index that the when branches in fromJson match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transaction_data",
        "gift_card_data", "credit_card")

    private val transactionDataAdapter: JsonAdapter<TransactionDataDataModel> =
        moshi.adapter(TransactionDataDataModel::class.java, emptySet(), "transactionData")

    private val giftCardDataAdapter: JsonAdapter<List<GiftCardLoadRequest>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GiftCardLoadRequest::class.java),
            emptySet(), "giftCardData")

    private val creditCardDataAdapter: JsonAdapter<CreditCardDataModel> =
        moshi.adapter(CreditCardDataModel::class.java, emptySet(), "creditCardData")

    /**
     * Looked up lazily on the first read without gift_card_data; volatile so that other threads
     * see the stored constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<CreditCardPaymentDataModelV2>? = null

    /**
     * 50 is the exact result length: a 21-character prefix, the 28-character class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("CreditCardPaymentDataModelV2").append(')')
    }

    override fun fromJson(reader: JsonReader): CreditCardPaymentDataModelV2 {
        var transactionData: TransactionDataDataModel? = null
        var giftCardData: List<GiftCardLoadRequest>? = null
        var creditCardData: CreditCardDataModel? = null
        // -1 sets every bit; only bit 1, for the second parameter giftCardData, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    transactionData = transactionDataAdapter.fromJson(reader)
                    // An explicit null here fails at once; a missing key is caught after
                    // endObject.
                    if (transactionData == null) {
                        throw Util.unexpectedNull("transactionData",
                            "transaction_data", reader)
                    }
                }
                1 -> {
                    giftCardData = giftCardDataAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit null, so the plain constructor
                    // receives that null instead of the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    creditCardData = creditCardDataAdapter.fromJson(reader)
                    if (creditCardData == null) {
                        throw Util.unexpectedNull("creditCardData", "credit_card",
                            reader)
                    }
                }
            }
        }
        reader.endObject()
        // For example, input holding only transaction_data and credit_card leaves mask0 at -1,
        // which fails this test and takes the reflective branch.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return CreditCardPaymentDataModelV2(
                transactionData = transactionData ?: throw Util.missingProperty("transactionData",
                    "transaction_data", reader),
                giftCardData = giftCardData,
                creditCardData = creditCardData ?: throw Util.missingProperty("creditCardData",
                    "credit_card", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor ?:
            CreditCardPaymentDataModelV2::class.java.getDeclaredConstructor(
                TransactionDataDataModel::class.java,
                List::class.java,
                CreditCardDataModel::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.cachedConstructor = it }
            // The arguments follow the declared parameter order, then the mask, then null for the
            // marker.
            return localConstructor.newInstance(
                transactionData ?: throw Util.missingProperty("transactionData", "transaction_data",
                    reader),
                giftCardData,
                creditCardData ?: throw Util.missingProperty("creditCardData", "credit_card",
                    reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CreditCardPaymentDataModelV2?) {
        // Without a nullSafe wrapper, a null model throws here.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transaction_data")
        transactionDataAdapter.toJson(writer, value.transactionData)
        writer.name("gift_card_data")
        giftCardDataAdapter.toJson(writer, value.giftCardData)
        writer.name("credit_card")
        creditCardDataAdapter.toJson(writer, value.creditCardData)
        writer.endObject()
    }
}
