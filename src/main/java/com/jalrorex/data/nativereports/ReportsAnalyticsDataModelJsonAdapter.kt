/*
 * Reads and writes ReportsAnalyticsDataModel as a JSON object using Moshi. fromJson walks the
 * object's names, parses each known one through the shared totals adapter or the decimal adapter,
 * and records in a bit mask which names appeared. When all nine appeared it calls the constructor
 * directly. Otherwise it calls the Kotlin defaults constructor through reflection, cached in a
 * volatile field, so absent properties get their declared defaults. toJson writes all nine names
 * in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

internal class ReportsAnalyticsDataModelJsonAdapter(moshi: Moshi) :
    JsonAdapter<ReportsAnalyticsDataModel>() {
  /**
   * Each name's position here is the index selectName returns, and the when branches and mask bits
   * in fromJson rely on it, so reordering means changing all three together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("discounts",
      "grossSales", "netSales", "refunds", "taxes", "tips", "unpaid", "voids", "total")

  /**
   * One adapter serves all eight category fields because they share a type.
   */
  private val totalsAdapter: JsonAdapter<ReportsAnalyticsTotalsDataModel?> =
      moshi.adapter(ReportsAnalyticsTotalsDataModel::class.java, emptySet(), "discounts")

  private val decimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "total")

  @Volatile
  private var constructorRef: Constructor<ReportsAnalyticsDataModel>? = null

  override fun toString(): String =
      "GeneratedJsonAdapter(${"ReportsAnalyticsDataModel"}${')'}"

  override fun fromJson(reader: JsonReader): ReportsAnalyticsDataModel {
    reader.beginObject()
        var discounts: ReportsAnalyticsTotalsDataModel? = null

    var grossSales: ReportsAnalyticsTotalsDataModel? = null

    var netSales: ReportsAnalyticsTotalsDataModel? = null

    var refunds: ReportsAnalyticsTotalsDataModel? = null

    var taxes: ReportsAnalyticsTotalsDataModel? = null

    var tips: ReportsAnalyticsTotalsDataModel? = null

    var unpaid: ReportsAnalyticsTotalsDataModel? = null

    var voids: ReportsAnalyticsTotalsDataModel? = null

    var total: BigDecimal? = null

    // Starts with every bit set, and each name read clears its bit, with bit i matching
    // constructor parameter i. A set bit therefore marks a property absent from the JSON. A name
    // present with an explicit null still clears its bit.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          discounts = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          grossSales = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          netSales = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          refunds = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          taxes = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          tips = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          unpaid = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          voids = totalsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          total = decimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
        // 0xfffffe00 has only the low nine bits cleared, meaning every property appeared. For
        // example, JSON holding only "total" leaves mask0 at 0xfffffeff, with bits 0 to 7 set, so
        // the else branch runs.
        return if (mask0 == 0xfffffe00.toInt()) {
      ReportsAnalyticsDataModel(
          discounts = discounts,
          grossSales = grossSales,
          netSales = netSales,
          refunds = refunds,
          taxes = taxes,
          tips = tips,
          unpaid = unpaid,
          voids = voids,
          total = total
      )
    } else {
      // The defaults constructor takes the nine properties, then the mask and a marker. This list
      // must follow the primary constructor's parameters, so adding a property means updating it
      // along with the options and mask bits.
      val localConstructorRef = constructorRef
          ?: ReportsAnalyticsDataModel::class.java.getDeclaredConstructor(ReportsAnalyticsTotalsDataModel::class.java, ReportsAnalyticsTotalsDataModel::class.java,
          ReportsAnalyticsTotalsDataModel::class.java, ReportsAnalyticsTotalsDataModel::class.java,
          ReportsAnalyticsTotalsDataModel::class.java, ReportsAnalyticsTotalsDataModel::class.java,
          ReportsAnalyticsTotalsDataModel::class.java, ReportsAnalyticsTotalsDataModel::class.java,
          BigDecimal::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
      // Parameters whose mask bit is set get their declared defaults instead of the passed value,
      // and the trailing null fills the marker parameter.
      localConstructorRef.newInstance(discounts, grossSales, netSales, refunds, taxes, tips, unpaid, voids, total, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReportsAnalyticsDataModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written in the same order as the options, even when null. Null values go
    // to the property adapter rather than being left out.
    writer.beginObject()
    writer.name("discounts")
    totalsAdapter.toJson(writer, value_.discounts)
    writer.name("grossSales")
    totalsAdapter.toJson(writer, value_.grossSales)
    writer.name("netSales")
    totalsAdapter.toJson(writer, value_.netSales)
    writer.name("refunds")
    totalsAdapter.toJson(writer, value_.refunds)
    writer.name("taxes")
    totalsAdapter.toJson(writer, value_.taxes)
    writer.name("tips")
    totalsAdapter.toJson(writer, value_.tips)
    writer.name("unpaid")
    totalsAdapter.toJson(writer, value_.unpaid)
    writer.name("voids")
    totalsAdapter.toJson(writer, value_.voids)
    writer.name("total")
    decimalAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
