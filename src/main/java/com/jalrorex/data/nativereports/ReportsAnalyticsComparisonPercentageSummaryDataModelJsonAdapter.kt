/*
 * Reads and writes ReportsAnalyticsComparisonPercentageSummaryDataModel as a JSON object with
 * eight keys named like its properties. fromJson sends every value through one shared BigDecimal
 * adapter and records in a bit mask which keys were present. It then calls either the plain
 * constructor or Kotlin's default-arguments constructor, whose reflective handle is looked up once
 * and kept in a field. toJson writes the eight keys back in the same fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class ReportsAnalyticsComparisonPercentageSummaryDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportsAnalyticsComparisonPercentageSummaryDataModel>() {
    /**
     * The index of each name sets its when branch and the mask bit it clears: grossSales is 0 with
     * bit 0x1, and taxes is 7 with bit 0x80.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("grossSales", "discounts",
            "refunds", "voids", "unpaidAmounts", "netSales", "tips", "taxes")

    /**
     * One adapter serves all eight fields. Moshi has no built-in BigDecimal adapter, so the Moshi
     * passed in must supply one or this adapter cannot be built.
     */
    private val bigDecimalAdapter: JsonAdapter<BigDecimal?> =
            moshi.adapter<BigDecimal?>(BigDecimal::class.java, emptySet(), "grossSales")

    /**
     * Volatile, so other threads see the cached constructor; concurrent first calls may each look
     * it up.
     */
    @Volatile
    private var constructorCache:
            Constructor<ReportsAnalyticsComparisonPercentageSummaryDataModel>? = null

    /**
     * 74 is the exact text length: a 21-character prefix, a 52-character class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(74) {
            append("GeneratedJsonAdapter(").append("ReportsAnalyticsComparisonPercentageSummaryDataModel")
               .append(')') } 

    override fun fromJson(reader: JsonReader): ReportsAnalyticsComparisonPercentageSummaryDataModel {
        // All 32 bits start set, and each recognized key clears one of the low eight. A key
        // present with JSON null still counts as present, and a repeated key overwrites the
        // earlier value.
        var mask0 = -1
        var grossSales: BigDecimal? = null
        var discounts: BigDecimal? = null
        var refunds: BigDecimal? = null
        var voids: BigDecimal? = null
        var unpaidAmounts: BigDecimal? = null
        var netSales: BigDecimal? = null
        var tips: BigDecimal? = null
        var taxes: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects or arrays included, so
                    // the loop stays aligned on the next name.
                    reader.skipValue()
                }
                0 -> {
                    // grossSales
                    grossSales = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // discounts
                    discounts = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // refunds
                    refunds = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    // voids
                    voids = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // unpaidAmounts
                    unpaidAmounts = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    // netSales
                    netSales = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    // tips
                    tips = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    // taxes
                    taxes = this.bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // -256 is -1 with the low eight bits cleared, meaning every key was seen. If only
        // grossSales and netSales arrive, the mask is -1 - 1 - 32 = -34, so the defaulting path
        // runs.
        return if (mask0 == -256) {
            // All parameters present, invoke the constructor directly.
            ReportsAnalyticsComparisonPercentageSummaryDataModel(
                grossSales = grossSales,
                discounts = discounts,
                refunds = refunds,
                voids = voids,
                unpaidAmounts = unpaidAmounts,
                netSales = netSales,
                tips = tips,
                taxes = taxes
            )
        } else {
            // The trailing int and marker parameters pick the default-arguments constructor. Every
            // default in the data class is null, so a missing key ends up null exactly as an
            // explicit null would.
            val localConstructor: Constructor<ReportsAnalyticsComparisonPercentageSummaryDataModel> =
                this.constructorCache ?:
                    ReportsAnalyticsComparisonPercentageSummaryDataModel::class.java.getDeclaredConstructor(
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        BigDecimal::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                    this.constructorCache = it
                    }
            // Reflective call, applying parameter defaults if necessary.
            localConstructor.newInstance(
                grossSales,
                discounts,
                refunds,
                voids,
                unpaidAmounts,
                netSales,
                tips,
                taxes,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReportsAnalyticsComparisonPercentageSummaryDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the order they are read, and all eight are written even when null;
        // the writer's serializeNulls setting decides whether null pairs appear.
        writer.beginObject()
        writer.name("grossSales")
        this.bigDecimalAdapter.toJson(writer, value_.grossSales)
        writer.name("discounts")
        this.bigDecimalAdapter.toJson(writer, value_.discounts)
        writer.name("refunds")
        this.bigDecimalAdapter.toJson(writer, value_.refunds)
        writer.name("voids")
        this.bigDecimalAdapter.toJson(writer, value_.voids)
        writer.name("unpaidAmounts")
        this.bigDecimalAdapter.toJson(writer, value_.unpaidAmounts)
        writer.name("netSales")
        this.bigDecimalAdapter.toJson(writer, value_.netSales)
        writer.name("tips")
        this.bigDecimalAdapter.toJson(writer, value_.tips)
        writer.name("taxes")
        this.bigDecimalAdapter.toJson(writer, value_.taxes)
        writer.endObject()
    }
}
