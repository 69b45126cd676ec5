/*
 * Maps CreditCardNetworksDataModel to and from a JSON object with the keys visa, masterCard,
 * americanExpress and discover, and passes each value through one CreditCardNetworkDataModel
 * adapter obtained from Moshi. Reading records in a bitmask which keys appeared. When all four
 * appeared it calls the primary constructor; otherwise it calls Kotlin's default-argument
 * constructor, found by reflection and cached, so absent keys take their declared defaults.
 * Writing emits all four keys in that same order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * 一個由Moshi針對CreditCardNetworksDataModel生成的 JsonAdapter。
 */
class CreditCardNetworksDataModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<CreditCardNetworksDataModel>() {
    /**
     * The key order fixes the indices that selectName returns: 0 for visa through 3 for discover,
     * which match the mask bits 1, 2, 4 and 8 cleared in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "visa",
        "masterCard",
        "americanExpress",
        "discover"
    )

    private val networkAdapter: JsonAdapter<CreditCardNetworkDataModel> =
        moshi.adapter(
            CreditCardNetworkDataModel::class.java,
            emptySet(),
            "visa"
        )

    /**
     * Set on the first read that lacks a key and reused after that; volatile makes the stored
     * constructor visible to other threads.
     */
    @Volatile
    private var cachedConstructor: Constructor<CreditCardNetworksDataModel>? = null

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(")
        append("CreditCardNetworksDataModel")
        append(')')
    }

    override fun fromJson(reader: JsonReader): CreditCardNetworksDataModel {
        var visa: CreditCardNetworkDataModel? = null
        var masterCard: CreditCardNetworkDataModel? = null
        var americanExpress: CreditCardNetworkDataModel? = null
        var discover: CreditCardNetworkDataModel? = null
        // Starts with every bit set. Reading a key clears its bit even when the value is JSON
        // null, so an explicit null overrides the default while an absent key keeps it. A repeated
        // key overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    visa = networkAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    masterCard = networkAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    americanExpress = networkAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    discover = networkAdapter.fromJson(reader)
                    mask0 = mask0 and (8.inv())
                }
            }
        }
        reader.endObject()

        // Example: if only visa and discover are present, -1 with bits 1 and 8 cleared gives
        // 0xfffffff6, which differs from 0xfffffff0, so the reflective path runs and masterCard
        // and americanExpress take their defaults.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CreditCardNetworksDataModel(
                visa = visa,
                masterCard = masterCard,
                americanExpress = americanExpress,
                discover = discover
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CreditCardNetworksDataModel> =
                this.cachedConstructor ?: CreditCardNetworksDataModel::class.java.getDeclaredConstructor(
                    CreditCardNetworkDataModel::class.java,
                    CreditCardNetworkDataModel::class.java,
                    CreditCardNetworkDataModel::class.java,
                    CreditCardNetworkDataModel::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.cachedConstructor = it }
            // The trailing null fills the marker parameter; each set mask bit makes the
            // constructor ignore the passed argument and use that parameter's default.
            localConstructor.newInstance(
                visa,
                masterCard,
                americanExpress,
                discover,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreditCardNetworksDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("visa")
        networkAdapter.toJson(writer, value_.visa)
        writer.name("masterCard")
        networkAdapter.toJson(writer, value_.masterCard)
        writer.name("americanExpress")
        networkAdapter.toJson(writer, value_.americanExpress)
        writer.name("discover")
        networkAdapter.toJson(writer, value_.discover)
        writer.endObject()
    }
}
