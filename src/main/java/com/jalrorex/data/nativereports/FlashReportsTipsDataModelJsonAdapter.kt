/*
 * Reads and writes FlashReportsTipsDataModel as a JSON object with the optional keys "sold" (a
 * Double) and "total" (a BigDecimal), each handled by a nullable adapter from the Moshi instance.
 * fromJson clears one mask bit per key it reads. When both keys appeared, it calls the primary
 * constructor; otherwise it calls the default-argument constructor, looked up by reflection once
 * and kept in a volatile field. Since both declared defaults are null, either path gives null for
 * an absent key.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

public class FlashReportsTipsDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FlashReportsTipsDataModel>() {
    /**
     * selectName returns 0 for "sold", 1 for "total" and -1 for any other name, matching this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sold", "total")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "sold")

    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "total")

    @Volatile
    private var constructorRef: Constructor<FlashReportsTipsDataModel>? = null

    /**
     * The capacity of 47 equals the 21 + 25 + 1 characters appended.
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("FlashReportsTipsDataModel")
            append(')')
        }

    override fun fromJson(reader: JsonReader): FlashReportsTipsDataModel {
        var sold: Double? = null
        var total: BigDecimal? = null
        // Starting at -1 marks every parameter as defaulted. A repeated key clears the same bit
        // again, and its later value replaces the earlier one.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    sold = nullableDoubleAdapter.fromJson(reader)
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
        // Reading both keys leaves 0xfffffffc. A body of {"sold": 2} leaves 0xfffffffd, so the
        // reflective call receives total as null with bit 1 telling it to use the default.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FlashReportsTipsDataModel(
                sold = sold,
                total = total
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<FlashReportsTipsDataModel> =
                this.constructorRef ?:
                    FlashReportsTipsDataModel::class.java.getDeclaredConstructor(Double::class.javaObjectType,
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
     * Both names are always written in fixed order, even when a value is null.
     */
    override fun toJson(writer: JsonWriter, value_: FlashReportsTipsDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sold")
        nullableDoubleAdapter.toJson(writer, value_.sold)
        writer.name("total")
        nullableBigDecimalAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
