/*
 * Converts ExpressOptionDataModel to and from a JSON object with Moshi, using the snake_case keys
 * declared on the model. fromJson reads each known key into a local variable and records in a
 * bitmask which of the defaulted properties appeared. It then calls either the plain constructor
 * or a reflected constructor that fills in the model's defaults for absent keys. toJson writes all
 * five keys every time, including null totals and ids. The cached constructor is the only state
 * kept between calls.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

internal class ExpressOptionDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ExpressOptionDataModel>() {
    /**
     * Order matters: selectName returns the position of the key in this list, and the when
     * branches in fromJson match on that position.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "name",
            "price",
            "total_amt",
            "service_fee_amount",
            "option_line_id",
        )

    private val nameAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    /**
     * Also reused for service_fee_amount, since both are non-null BigDecimal values.
     */
    private val priceAdapter: JsonAdapter<BigDecimal> =
        moshi.adapter(
            BigDecimal::class.java,
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            emptySet(),
            "price",
        )

    /**
     * Unlike price, a JSON null here is accepted and stored, because totalAmount is nullable.
     */
    private val totalAmountAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(
            BigDecimal::class.java,
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            emptySet(),
            "totalAmount",
        )

    private val optionLineIdAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "optionLineId",
        )

    /**
     * Looked up only when an object lacks a defaulted key, then reused; volatile so other threads
     * see it, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ExpressOptionDataModel>? = null

    override fun toString(): String =
        buildString(44) {
            append("GeneratedJsonAdapter(")
            append("ExpressOptionDataModel")
            append(')')
        }

    override fun fromJson(reader: JsonReader): ExpressOptionDataModel {
        reader.beginObject()
        var name: String? = null
        var price: BigDecimal? = null
        var totalAmount: BigDecimal? = null
        var serviceFeeAmount: BigDecimal? = null
        var optionLineId: Long? = null
        // Starts with all bits set; bits 2, 3 and 4 match the defaulted parameters totalAmount,
        // serviceFeeAmount and optionLineId, and a bit is cleared when its key is read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values rather than failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    name =
                        nameAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "name",
                                "name",
                                reader,
                            )
                }

                1 -> {
                    price =
                        priceAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "price",
                                "price",
                                reader,
                            )
                }

                2 -> {
                    totalAmount = totalAmountAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                // A present but null service_fee_amount fails here instead of falling back to
                // zero.
                3 -> {
                    serviceFeeAmount =
                        priceAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "serviceFeeAmount",
                                "service_fee_amount",
                                reader,
                            )
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                4 -> {
                    optionLineId = optionLineIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFE3 is all bits set except 2, 3 and 4, so this branch runs only when all three
        // defaulted keys appeared and every argument is known.
        if (mask0 == 0xFFFFFFE3.toInt()) {
            return ExpressOptionDataModel(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                price = price ?: throw Util.missingProperty("price", "price", reader),
                totalAmount = totalAmount,
                serviceFeeAmount = serviceFeeAmount!!,
                optionLineId = optionLineId,
            )
        } else {
            // Example: with only total_amt present the mask is 0xFFFFFFFB; bits 3 and 4 stay set,
            // so this constructor gives serviceFeeAmount zero and optionLineId null.
            val localConstructor =
                this.constructorRef
                    ?: ExpressOptionDataModel::class.java.getDeclaredConstructor(
                        String::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        Long::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // The mask and a null marker follow the five values; each argument whose bit is still
            // set is ignored and replaced by its default.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                price ?: throw Util.missingProperty("price", "price", reader),
                totalAmount,
                serviceFeeAmount,
                optionLineId,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        model: ExpressOptionDataModel?,
    ) {
        // A null model is rejected here; nullable values must go through a nullSafe wrapper.
        if (model == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nameAdapter.toJson(writer, model.name)
        writer.name("price")
        priceAdapter.toJson(writer, model.price)
        writer.name("total_amt")
        totalAmountAdapter.toJson(writer, model.totalAmount)
        writer.name("service_fee_amount")
        priceAdapter.toJson(writer, model.serviceFeeAmount)
        writer.name("option_line_id")
        optionLineIdAdapter.toJson(writer, model.optionLineId)
        writer.endObject()
    }
}
