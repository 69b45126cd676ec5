/*
 * Reads and writes FlashReportsVoidsDataModel as a JSON object with the keys "nameResId", "sold"
 * and "total". nameResId is a non-null Int that rejects JSON null, while sold and total go through
 * nullable adapters. fromJson clears one mask bit per key read. With all three present, it calls
 * the primary constructor; otherwise it calls the cached default-argument constructor. A missing
 * nameResId then becomes the declared R.string default, and a missing sold or total becomes null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

public class FlashReportsVoidsDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FlashReportsVoidsDataModel>() {
    /**
     * selectName maps these names to 0, 1 and 2 in this order, and any other name to -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nameResId", "sold", "total")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "nameResId")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "sold")

    private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "total")

    @Volatile
    private var constructorRef: Constructor<FlashReportsVoidsDataModel>? = null

    /**
     * The capacity of 48 equals the 21 + 26 + 1 characters appended.
     */
    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("FlashReportsVoidsDataModel")
            append(')')
        }

    override fun fromJson(reader: JsonReader): FlashReportsVoidsDataModel {
        // 0 is only a placeholder: when "nameResId" is absent, bit 0 stays set and the defaults
        // constructor ignores this argument.
        var nameResId: Int? = 0
        var sold: Double? = null
        var total: BigDecimal? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws instead of being stored, since the field cannot hold
                    // null.
                    nameResId = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("nameResId", "nameResId", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    sold = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    total = nullableBigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reading all three keys leaves 0xfffffff8, and nameResId!! below cannot fail because bit
        // 0 is cleared only after a non-null assignment. For {"sold": 2}, the mask is 0xfffffffd,
        // so bits 0 and 2 select the defaults for nameResId and total.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FlashReportsVoidsDataModel(
                nameResId = nameResId!!,
                sold = sold,
                total = total
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<FlashReportsVoidsDataModel> =
                this.constructorRef ?:
                    FlashReportsVoidsDataModel::class.java.getDeclaredConstructor(Int::class.java,
                    Double::class.javaObjectType, BigDecimal::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing mask and null marker fill the extra parameters of the default-argument
            // constructor, declared above as a primitive int and the marker type.
            return localConstructor.newInstance(
                nameResId,
                sold,
                total,
                mask0,
                null
            )
        }
    }

    /**
     * Every call writes all three names in fixed order, with the resource id as a plain integer.
     */
    override fun toJson(writer: JsonWriter, value_: FlashReportsVoidsDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("nameResId")
        intAdapter.toJson(writer, value_.nameResId)
        writer.name("sold")
        nullableDoubleAdapter.toJson(writer, value_.sold)
        writer.name("total")
        nullableBigDecimalAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
