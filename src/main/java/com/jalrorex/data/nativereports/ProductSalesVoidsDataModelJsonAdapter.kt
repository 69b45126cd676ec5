/*
 * Converts ProductSalesVoidsDataModel to and from a two-key JSON object. fromJson records in a bit
 * mask which of sold and total appeared. It builds through the primary constructor when both did,
 * and otherwise through the cached synthetic default-argument constructor; toJson writes both keys
 * in order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ProductSalesVoidsDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductSalesVoidsDataModel>() {
    /**
     * Index 0 is sold and 1 is total, which matches the when branches and mask bits 1 and 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sold", "total")

    private val soldAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "sold")

    private val totalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "total")

    @Volatile
    private var constructorRef: Constructor<ProductSalesVoidsDataModel>? = null

    override fun toString(): String {
        // 48 is the exact length: a 21-character prefix, a 26-character class name and the closing
        // parenthesis.
        return buildString(48) {
            append("GeneratedJsonAdapter(").append("ProductSalesVoidsDataModel").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): ProductSalesVoidsDataModel {
        val result0: ProductSalesVoidsDataModel
        var sold: Double? = null
        var total: BigDecimal? = null
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value are skipped so that the reader lands on the next
                    // key.
                    reader.skipValue()
                }
                0 -> {
                    sold = soldAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    total = totalAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 1 and 2 from -1 gives -4, so this holds only when both keys appeared; an
        // object with just sold leaves -2.
        if (mask0 == -4) {
            result0 = ProductSalesVoidsDataModel(
                sold = sold,
                total = total
            )
        } else {
            // The reflected constructor takes both fields, the int mask and a marker; it is looked
            // up once and reused.
            val localConstructor: Constructor<ProductSalesVoidsDataModel> =
                this.constructorRef
                ?: ProductSalesVoidsDataModel::class.java.getDeclaredConstructor(
                    Double::class.javaObjectType, BigDecimal::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            result0 = localConstructor.newInstance(sold, total, mask0, null)
        }
        return result0
    }

    override fun toJson(writer: JsonWriter, value_: ProductSalesVoidsDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sold")
        soldAdapter.toJson(writer, value_.sold)
        writer.name("total")
        totalAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
