/*
 * Reads and writes ReportsFlashReportsDataModel as a JSON object with eleven keys, handing each
 * nested section and each amount to a Moshi adapter resolved once when the adapter is built.
 * fromJson matches keys against a fixed options table, collects the values into locals and records
 * in a bitmask which keys appeared. When every key appeared it calls the primary constructor;
 * otherwise it calls Kotlin's default-arguments constructor through reflection, so absent
 * properties get their defaults. That constructor is looked up on first need and cached in a
 * volatile field shared by all calls, and toJson writes the keys in the same order as the options
 * table.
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
 * The Moshi instance is used only while the property adapters are resolved and is not kept.
 */
class ReportsFlashReportsDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportsFlashReportsDataModel>() {
    /**
     * selectName returns a key's position in this list, so the order here must match the when
     * branches in fromJson and the bit each branch clears (key i clears bit 1 shl i).
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "categorySales",
            "discounts",
            "paymentMethods",
            "refunds",
            "voids",
            "reversalsAmount",
            "tips",
            "unpaidAmount",
            "netSalesAmount",
            "tax",
            "totalCollectedAmount",
        )

    private val categorySalesAdapter: JsonAdapter<FlashReportsCategoryDataModel?> =
        moshi.adapter(
            FlashReportsCategoryDataModel::class.java,
            emptySet(),
            "categorySales",
        )

    private val discountsAdapter: JsonAdapter<FlashReportsDiscountsDataModel?> =
        moshi.adapter(
            FlashReportsDiscountsDataModel::class.java,
            emptySet(),
            "discounts",
        )

    private val paymentMethodsAdapter: JsonAdapter<FlashReportsPaymentTypesDataModel?> =
        moshi.adapter(
            FlashReportsPaymentTypesDataModel::class.java,
            emptySet(),
            "paymentMethods",
        )

    private val refundsAdapter: JsonAdapter<FlashReportsRefundsDataModel?> =
        moshi.adapter(
            FlashReportsRefundsDataModel::class.java,
            emptySet(),
            "refunds",
        )

    private val voidsAdapter: JsonAdapter<FlashReportsVoidsDataModel?> =
        moshi.adapter(
            FlashReportsVoidsDataModel::class.java,
            emptySet(),
            "voids",
        )

    private val reversalsAmountAdapter: JsonAdapter<FlashReportsReversalAmountDataModel?> =
        moshi.adapter(
            FlashReportsReversalAmountDataModel::class.java,
            emptySet(),
            "reversalsAmount",
        )

    private val tipsAdapter: JsonAdapter<FlashReportsTipsDataModel?> =
        moshi.adapter(
            FlashReportsTipsDataModel::class.java,
            emptySet(),
            "tips",
        )

    /**
     * One BigDecimal adapter serves unpaidAmount, netSalesAmount, tax and totalCollectedAmount,
     * since all four share the type.
     */
    private val decimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(
            BigDecimal::class.java,
            emptySet(),
            "unpaidAmount",
        )

    /**
     * Holds the default-arguments constructor after its first reflective lookup; being volatile, a
     * value stored by one thread is seen by others, and threads arriving before it is set each
     * look it up and store the same constructor.
     */
    @Volatile
    private var constructorCache: Constructor<ReportsFlashReportsDataModel>? = null

    /**
     * The builder's capacity of 50 equals the length of the fixed label it builds.
     */
    override fun toString(): String =
        buildString(50) {
            append("GeneratedJsonAdapter(").append("ReportsFlashReportsDataModel").append(')')
        }

    /**
     * Requires the reader to be at the start of an object. A missing key and a key with a JSON
     * null both leave null in the local, and only the mask tells them apart.
     */
    override fun fromJson(reader: JsonReader): ReportsFlashReportsDataModel {
        reader.beginObject()
        var categorySales: FlashReportsCategoryDataModel? = null
        var discounts: FlashReportsDiscountsDataModel? = null
        var paymentMethods: FlashReportsPaymentTypesDataModel? = null
        var refunds: FlashReportsRefundsDataModel? = null
        var voids: FlashReportsVoidsDataModel? = null
        var reversalsAmount: FlashReportsReversalAmountDataModel? = null
        var tips: FlashReportsTipsDataModel? = null
        var unpaidAmount: BigDecimal? = null
        var netSalesAmount: BigDecimal? = null
        var tax: BigDecimal? = null
        var totalCollectedAmount: BigDecimal? = null
        // Starts with all bits set, and each key read clears its own bit, so low bits still set
        // mark absent properties; a repeated key is read again and its later value wins.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their whole value, so extra fields
                    // in the input do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    categorySales = categorySalesAdapter.fromJson(reader)
                    // Clears bit 0 only; the following branches clear bits 1 to 10 with the masks
                    // 2 up to 1024.
                    mask = mask and 1.inv()
                }

                1 -> {
                    discounts = discountsAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    paymentMethods = paymentMethodsAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    refunds = refundsAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    voids = voidsAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    reversalsAmount = reversalsAmountAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    tips = tipsAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    unpaidAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }

                8 -> {
                    netSalesAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }

                9 -> {
                    tax = decimalAdapter.fromJson(reader)
                    mask = mask and 512.inv()
                }

                10 -> {
                    totalCollectedAmount = decimalAdapter.fromJson(reader)
                    mask = mask and 1024.inv()
                }
            }
        }
        reader.endObject()
        // All eleven properties were present: the primary constructor can be used directly
        if (mask == 0xFFFFF800.toInt()) {
            return ReportsFlashReportsDataModel(
                categorySales,
                discounts,
                paymentMethods,
                refunds,
                voids,
                reversalsAmount,
                tips,
                unpaidAmount,
                netSalesAmount,
                tax,
                totalCollectedAmount,
            )
        } else {
            // Reached when at least one key was absent. Example: with only tips missing, bit 6
            // stays set, giving mask 0xFFFFF840, so the constructor uses the default for tips and
            // the locals for the other ten. The lookup lists the eleven property types, then the
            // Int mask, then the marker type that picks out this constructor.
            val localConstructor: Constructor<ReportsFlashReportsDataModel> =
                this.constructorCache ?: ReportsFlashReportsDataModel::class.java.getDeclaredConstructor(
                    FlashReportsCategoryDataModel::class.java,
                    FlashReportsDiscountsDataModel::class.java,
                    FlashReportsPaymentTypesDataModel::class.java,
                    FlashReportsRefundsDataModel::class.java,
                    FlashReportsVoidsDataModel::class.java,
                    FlashReportsReversalAmountDataModel::class.java,
                    FlashReportsTipsDataModel::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    BigDecimal::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorCache = it }
            // The mask is passed unchanged so each set bit selects the default for its property,
            // and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                categorySales,
                discounts,
                paymentMethods,
                refunds,
                voids,
                reversalsAmount,
                tips,
                unpaidAmount,
                netSalesAmount,
                tax,
                totalCollectedAmount,
                mask,
                null
                )
        }
    }

    /**
     * Writes every key even when its value is null; what a null produces is up to that property's
     * adapter and the writer's settings.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: ReportsFlashReportsDataModel?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("categorySales")
        categorySalesAdapter.toJson(writer, value_.categorySales)
        writer.name("discounts")
        discountsAdapter.toJson(writer, value_.discounts)
        writer.name("paymentMethods")
        paymentMethodsAdapter.toJson(writer, value_.paymentMethods)
        writer.name("refunds")
        refundsAdapter.toJson(writer, value_.refunds)
        writer.name("voids")
        voidsAdapter.toJson(writer, value_.voids)
        writer.name("reversalsAmount")
        reversalsAmountAdapter.toJson(writer, value_.reversalsAmount)
        writer.name("tips")
        tipsAdapter.toJson(writer, value_.tips)
        writer.name("unpaidAmount")
        decimalAdapter.toJson(writer, value_.unpaidAmount)
        writer.name("netSalesAmount")
        decimalAdapter.toJson(writer, value_.netSalesAmount)
        writer.name("tax")
        decimalAdapter.toJson(writer, value_.tax)
        writer.name("totalCollectedAmount")
        decimalAdapter.toJson(writer, value_.totalCollectedAmount)
        writer.endObject()
    }
}
