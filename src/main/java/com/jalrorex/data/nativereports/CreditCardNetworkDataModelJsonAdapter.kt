/*
 * Converts between JSON and CreditCardNetworkDataModel with Moshi and tracks which keys appeared,
 * so that absent ones fall back to the constructor defaults. fromJson records each field it sees
 * as a cleared bit in mask0. It then either calls the primary constructor or reflectively calls
 * Kotlin's defaults constructor, caching that lookup in constructorRef.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class CreditCardNetworkDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreditCardNetworkDataModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("quantity", "total")

    private val quantityAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "quantity")

    private val totalAdapter: JsonAdapter<BigDecimal?> =
            moshi.adapter<BigDecimal?>(BigDecimal::class.java, emptySet(), "total")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("CreditCardNetworkDataModel").append(')')
    }

    @Volatile
    private var constructorRef: Constructor<CreditCardNetworkDataModel>? = null

    override fun fromJson(reader: JsonReader): CreditCardNetworkDataModel {
        reader.beginObject()
        var quantity: Int? = null
        var total: BigDecimal? = null
        // Every bit starts set, meaning "use the default"; reading a field clears its bit, with
        // quantity at bit 0 and total at bit 1.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted and still clears the bit, so an explicit null counts
                    // as set.
                    quantity = quantityAdapter.fromJson(reader)
                    mask0 = mask0 and (-1 - 0x1)
                }
                1 -> {
                    total = totalAdapter.fromJson(reader)
                    mask0 = mask0 and (-1 - 0x2)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing both bits gives 0xfffffffc; for example, input with only quantity leaves mask0
        // at 0xfffffffe, whose set bit 1 tells the defaults constructor to use total's default.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CreditCardNetworkDataModel(
                    quantity = quantity,
                    total = total)
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily looked-up).
            val constructor = constructorRef ?:
                    CreditCardNetworkDataModel::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                            BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                // Concurrent first calls may each perform the lookup; each finds
                                // the same constructor, and the last write to the volatile field
                                // is kept.
                                this.constructorRef = it
                            }
            // The mask fills the Int slot, and null fills the marker slot, which only completes
            // the signature.
            constructor.newInstance(
                    quantity,
                    total,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreditCardNetworkDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("quantity")
        quantityAdapter.toJson(writer, value_.quantity)
        writer.name("total")
        totalAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
