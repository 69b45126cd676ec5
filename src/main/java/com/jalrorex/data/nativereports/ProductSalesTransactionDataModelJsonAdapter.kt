/*
 * Reads and writes ProductSalesTransactionDataModel as a five-key JSON object. fromJson matches
 * each key against a fixed option list, decodes it with a per-type adapter and clears one mask
 * bit. It then uses the plain constructor when every key was seen, or Kotlin's synthetic
 * default-argument constructor, found by reflection and cached, when some were missing. toJson
 * writes the same keys in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ProductSalesTransactionDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductSalesTransactionDataModel>() {
    /**
     * The key order here fixes the indexes 0 to 4 that selectName returns, which the when branches
     * and mask bits depend on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "sold", "total",
        "total_with_modifier", "average")

    private val nameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val soldAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "sold")

    /**
     * Shared by total, total_with_modifier and average, since all three are BigDecimal.
     */
    private val totalAdapter: JsonAdapter<BigDecimal?> = moshi.adapter(BigDecimal::class.java,
        emptySet(), "total")

    /**
     * Filled on first use of the default-argument path; concurrent first calls may each look it
     * up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<ProductSalesTransactionDataModel>? = null

    override fun toString(): String {
        // Capacity 54 is the exact output length: 21 for the prefix, 32 for the class name and 1
        // for the parenthesis.
        return buildString(54) {
            append("GeneratedJsonAdapter(").append("ProductSalesTransactionDataModel")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): ProductSalesTransactionDataModel {
        val result0: ProductSalesTransactionDataModel
        var name: String? = null
        var sold: Double? = null
        var total: BigDecimal? = null
        var totalWithModifier: BigDecimal? = null
        var average: BigDecimal? = null
        // All bits start set; each key read clears its bit, so a bit still set marks a parameter
        // that should take its default.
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
                    name = nameAdapter.fromJson(reader)
                    // A repeated key overwrites the earlier value, and clearing the same bit again
                    // changes nothing.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    sold = soldAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    total = totalAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    totalWithModifier = totalAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    average = totalAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
            }
        }
        reader.endObject()
        // -1 with its low five bits cleared is -32, reached only when all five keys appeared; if
        // only name was present, the mask is -2 and the else branch runs.
        if (mask0 == -32) {
            result0 = ProductSalesTransactionDataModel(
                name = name,
                sold = sold,
                total = total,
                totalWithModifier = totalWithModifier,
                average = average
            )
        } else {
            val localConstructor: Constructor<ProductSalesTransactionDataModel> =
                this.constructorRef
                ?: ProductSalesTransactionDataModel::class.java.getDeclaredConstructor(
                    String::class.java, Double::class.javaObjectType, BigDecimal::class.java,
                    BigDecimal::class.java, BigDecimal::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which parameters take defaults, and null fills the
            // marker parameter.
            result0 = localConstructor.newInstance(name, sold, total, totalWithModifier, average,
                mask0, null)
        }
        return result0
    }

    override fun toJson(writer: JsonWriter, value_: ProductSalesTransactionDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written even when its property is null, which leaves how a null is emitted
        // to the writer and value adapters.
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("sold")
        soldAdapter.toJson(writer, value_.sold)
        writer.name("total")
        totalAdapter.toJson(writer, value_.total)
        writer.name("total_with_modifier")
        totalAdapter.toJson(writer, value_.totalWithModifier)
        writer.name("average")
        totalAdapter.toJson(writer, value_.average)
        writer.endObject()
    }
}
