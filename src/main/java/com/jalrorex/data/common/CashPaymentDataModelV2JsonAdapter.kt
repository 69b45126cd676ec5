/*
 * Converts CashPaymentDataModelV2 to and from a JSON object with four keys, passing each value to
 * a Moshi adapter that is looked up once in the constructor. Reading collects the values into
 * locals, rejects an explicit null in any key except gift_card_data, and after the object closes
 * checks that the required keys were present. A bitmask records whether gift_card_data appeared,
 * and that choice decides between the plain constructor and a cached reflective call to the
 * defaults constructor. Writing emits all four keys in a fixed order.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardLoadRequest
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class CashPaymentDataModelV2JsonAdapter(
    moshi: Moshi
) : JsonAdapter<CashPaymentDataModelV2>() {
    /**
     * The order of these names sets the indexes that selectName returns and that the when branches
     * in fromJson match, so reordering a key means changing both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("transaction_data",
        "gift_card_data", "due_amount", "tendered_amount")

    private val transactionDataAdapter: JsonAdapter<TransactionDataDataModel> =
        moshi.adapter(TransactionDataDataModel::class.java, emptySet(), "transactionData")

    private val giftCardDataAdapter: JsonAdapter<List<GiftCardLoadRequest>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GiftCardLoadRequest::class.java),
            emptySet(), "giftCardData")

    /**
     * One lookup serves both due_amount and tendered_amount, since both are read and written as
     * BigDecimal.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "dueAmount")

    /**
     * Set on the first read that lacks gift_card_data and reused afterwards; volatile makes the
     * stored value visible to other threads.
     */
    @Volatile
    private var cachedConstructor: Constructor<CashPaymentDataModelV2>? = null

    /**
     * The capacity 44 is the exact length of the result: 21 characters of prefix, 22 of class name
     * and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("CashPaymentDataModelV2").append(')')
    }

    override fun fromJson(reader: JsonReader): CashPaymentDataModelV2 {
        var transactionData: TransactionDataDataModel? = null
        var giftCardData: List<GiftCardLoadRequest>? = null
        var dueAmount: BigDecimal? = null
        var tenderedAmount: BigDecimal? = null
        // All bits start set; bit 1 stands for giftCardData, the second constructor parameter.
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
                    // A present but null transaction_data fails here, while an absent one fails
                    // later through missingProperty.
                    if (transactionData == null) {
                        throw Util.unexpectedNull("transactionData",
                            "transaction_data", reader)
                    }
                }
                1 -> {
                    giftCardData = giftCardDataAdapter.fromJson(reader)
                    // Clearing bit 1 turns -1 into 0xfffffffd, even when the value read was null,
                    // so an explicit null is kept rather than replaced by the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    dueAmount = bigDecimalAdapter.fromJson(reader)
                    if (dueAmount == null) {
                        throw Util.unexpectedNull("dueAmount", "due_amount", reader)
                    }
                }
                3 -> {
                    tenderedAmount = bigDecimalAdapter.fromJson(reader)
                    if (tenderedAmount == null) {
                        throw Util.unexpectedNull("tenderedAmount", "tendered_amount",
                            reader)
                    }
                }
            }
        }
        reader.endObject()
        // With gift_card_data in the input, mask0 is 0xfffffffd and the plain constructor runs;
        // without it mask0 stays -1, and the set bit tells the reflective constructor to apply the
        // default.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return CashPaymentDataModelV2(
                transactionData = transactionData ?: throw Util.missingProperty("transactionData",
                    "transaction_data", reader),
                giftCardData = giftCardData,
                dueAmount = dueAmount ?: throw Util.missingProperty("dueAmount", "due_amount",
                    reader),
                tenderedAmount = tenderedAmount ?: throw Util.missingProperty("tenderedAmount",
                    "tendered_amount", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.cachedConstructor ?:
            CashPaymentDataModelV2::class.java.getDeclaredConstructor(
                TransactionDataDataModel::class.java,
                List::class.java,
                BigDecimal::class.java,
                BigDecimal::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.cachedConstructor = it }
            // mask0 and a null marker fill the two extra parameters of the defaults constructor.
            return localConstructor.newInstance(
                transactionData ?: throw Util.missingProperty("transactionData", "transaction_data",
                    reader),
                giftCardData,
                dueAmount ?: throw Util.missingProperty("dueAmount", "due_amount", reader),
                tenderedAmount ?: throw Util.missingProperty("tenderedAmount", "tendered_amount",
                    reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: CashPaymentDataModelV2?) {
        // A null model is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transaction_data")
        transactionDataAdapter.toJson(writer, value.transactionData)
        writer.name("gift_card_data")
        giftCardDataAdapter.toJson(writer, value.giftCardData)
        writer.name("due_amount")
        bigDecimalAdapter.toJson(writer, value.dueAmount)
        writer.name("tendered_amount")
        bigDecimalAdapter.toJson(writer, value.tenderedAmount)
        writer.endObject()
    }
}
