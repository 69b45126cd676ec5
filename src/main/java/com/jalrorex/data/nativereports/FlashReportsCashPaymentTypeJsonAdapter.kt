/*
 * Maps FlashReportsCashPaymentType to and from a JSON object with the keys nameResId, total and
 * sold, and each key is read and written by its own Moshi adapter. Reading tracks present keys in
 * a bitmask. When all three keys appear the primary constructor is used; otherwise the
 * default-argument constructor is fetched by reflection once, cached, and told through the mask
 * which parameters to default.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

/**
 * 一個由Moshi針對FlashReportsCashPaymentType生成的 JsonAdapter。
 */
class FlashReportsCashPaymentTypeJsonAdapter(moshi: Moshi) :
    JsonAdapter<FlashReportsCashPaymentType>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("nameResId", "total", "sold")

    /**
     * This is a primitive int adapter, but its result is still null-checked in fromJson because
     * nameResId cannot hold null.
     */
    private val nameResIdAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "nameResId")

    private val totalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(BigDecimal::class.java, emptySet(), "total")

    private val soldAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "sold")

    @Volatile
    private var cachedConstructor: Constructor<FlashReportsCashPaymentType>? = null

    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(")
        append("FlashReportsCashPaymentType")
        append(')')
    }

    override fun fromJson(reader: JsonReader): FlashReportsCashPaymentType {
        // 0 is only a placeholder: if the key is absent, its mask bit stays set and the
        // constructor substitutes the default string resource id.
        var nameResId: Int = 0
        var total: BigDecimal? = null
        var sold: Double? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws through Util.unexpectedNull, unlike total and sold,
                    // which accept null.
                    nameResId = nameResIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("nameResId", "nameResId", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    total = totalAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    sold = soldAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
            }
        }
        reader.endObject()

        // Example: {"total": 5} clears only bit 2, which leaves 0xfffffffd rather than 0xfffffff8,
        // so the reflective path builds the object with the default nameResId and a null sold.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            FlashReportsCashPaymentType(
                nameResId = nameResId,
                total = total,
                sold = sold
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<FlashReportsCashPaymentType> =
                this.cachedConstructor ?:
                FlashReportsCashPaymentType::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    BigDecimal::class.java,
                    Double::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.cachedConstructor = it }
            // The argument order must match the parameter types passed to getDeclaredConstructor:
            // the three fields, then the mask, then null for the marker.
            localConstructor.newInstance(
                nameResId,
                total,
                sold,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key, so the resource id is written as a plain number.
     */
    override fun toJson(writer: JsonWriter, type: FlashReportsCashPaymentType?) {
        if (type == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("nameResId")
        nameResIdAdapter.toJson(writer, type.nameResId)
        writer.name("total")
        totalAdapter.toJson(writer, type.total)
        writer.name("sold")
        soldAdapter.toJson(writer, type.sold)
        writer.endObject()
    }
}
