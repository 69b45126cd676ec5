/*
 * Reads and writes FlashReportsReversalAmountDataModel as a JSON object with the optional keys
 * "sold" (integer) and "total" (decimal), each handled by a nullable adapter from the Moshi
 * instance. fromJson records in a bit mask which keys appeared. When both appeared, it calls the
 * primary constructor. Otherwise it calls the Kotlin default-argument constructor, found by
 * reflection once and then cached, so absent keys take the class's declared defaults.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

public class FlashReportsReversalAmountDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FlashReportsReversalAmountDataModel>() {
    /**
     * Indices follow this order: selectName gives 0 for "sold", 1 for "total" and -1 for any other
     * name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sold", "total")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "sold")

    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "total")

    /**
     * Racing first calls may each store the lookup, but all of them store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FlashReportsReversalAmountDataModel>? = null

    /**
     * The capacity of 57 equals the 21 + 35 + 1 characters appended.
     */
    override fun toString(): String = buildString(57) {
            append("GeneratedJsonAdapter(").append("FlashReportsReversalAmountDataModel")
            append(')')
        }

    override fun fromJson(reader: JsonReader): FlashReportsReversalAmountDataModel {
        var sold: Int? = null
        var total: BigDecimal? = null
        // A set bit n means parameter n takes its default. Each key read clears its bit even when
        // its value is JSON null, so the field then gets null rather than its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sold = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    total = nullableBigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading both keys leaves 0xfffffffc. With only "total", the mask is 0xfffffffd, so bit 0
        // makes sold use its default.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FlashReportsReversalAmountDataModel(
                sold = sold,
                total = total
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<FlashReportsReversalAmountDataModel> =
                this.constructorRef ?:
                    FlashReportsReversalAmountDataModel::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                    BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                     this.constructorRef = it }
            return localConstructor.newInstance(
                sold,
                total,
                mask0,
                null
            )
        }
    }

    /**
     * Both names are written on every call, in fixed order, even when a value is null.
     */
    override fun toJson(writer: JsonWriter, value_: FlashReportsReversalAmountDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sold")
        nullableIntAdapter.toJson(writer, value_.sold)
        writer.name("total")
        nullableBigDecimalAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
