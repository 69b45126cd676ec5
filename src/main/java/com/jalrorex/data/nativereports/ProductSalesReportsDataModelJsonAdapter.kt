/*
 * Reads and writes ProductSalesReportsDataModel as a JSON object through Moshi. fromJson matches
 * field names against a fixed options table, decodes each value with a per-type delegate and
 * clears one mask bit per field seen. If all six were seen it calls the primary constructor;
 * otherwise it calls Kotlin's synthetic defaults constructor with the mask. toJson writes all six
 * names in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

@Suppress("unused")
class ProductSalesReportsDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<ProductSalesReportsDataModel>() {

  /**
   * Looked up by reflection on the first payload that lacks a field. Being volatile, it is seen by
   * other threads once stored, and a race only repeats the lookup.
   */
  @Volatile
  private var cachedConstructor: Constructor<ProductSalesReportsDataModel>? = null

  /**
   * This order sets the indexes that selectName returns, 0 for categorySales through 5 for
   * netSalesAmount, so it must match the when branches and mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("categorySales",
      "discounts", "refunds", "voids", "unpaidAmount", "netSalesAmount")

  private val categorySalesAdapter: JsonAdapter<ProductSalesCategorySalesDataModel?> =
      moshi.adapter(ProductSalesCategorySalesDataModel::class.java, emptySet(), "categorySales")

  private val discountsAdapter: JsonAdapter<ProductSalesDiscountsDataModel?> =
      moshi.adapter(ProductSalesDiscountsDataModel::class.java, emptySet(), "discounts")

  private val refundsAdapter: JsonAdapter<ProductSalesRefundsDataModel?> =
      moshi.adapter(ProductSalesRefundsDataModel::class.java, emptySet(), "refunds")

  private val voidsAdapter: JsonAdapter<ProductSalesVoidsDataModel?> =
      moshi.adapter(ProductSalesVoidsDataModel::class.java, emptySet(), "voids")

  /**
   * Serves both BigDecimal fields, since netSalesAmount is read and written through it too.
   */
  private val unpaidAmountAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "unpaidAmount")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProductSalesReportsDataModel").append(')')
  }

  override fun fromJson(reader: JsonReader): ProductSalesReportsDataModel {
      var categorySales: ProductSalesCategorySalesDataModel? = null
      var discounts: ProductSalesDiscountsDataModel? = null
      var refunds: ProductSalesRefundsDataModel? = null
      var voids: ProductSalesVoidsDataModel? = null
      var unpaidAmount: BigDecimal? = null
      var netSalesAmount: BigDecimal? = null
      // All bits start set. Bit i (1, 2, 4, 8, 0x10, 0x20) is cleared when field i appears,
      // whatever value it decodes to.
      var mask = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> {
                  categorySales = categorySalesAdapter.fromJson(reader)
                  mask = mask and 1.inv()
              }
              1 -> {
                  discounts = discountsAdapter.fromJson(reader)
                  mask = mask and 2.inv()
              }
              2 -> {
                  refunds = refundsAdapter.fromJson(reader)
                  mask = mask and 4.inv()
              }
              3 -> {
                  voids = voidsAdapter.fromJson(reader)
                  mask = mask and 8.inv()
              }
              4 -> {
                  unpaidAmount = unpaidAmountAdapter.fromJson(reader)
                  mask = mask and 0x10.inv()
              }
              5 -> {
                  netSalesAmount = unpaidAmountAdapter.fromJson(reader)
                  mask = mask and 0x20.inv()
              }
              -1 -> {
                  // Names not in options are skipped along with their values.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // -64 is -1 with its six low bits cleared, meaning every field appeared. A payload with only
      // categorySales and voids leaves -1 and ~1 and ~8 = -10, which takes the else branch.
      return if (mask == -64) {
          ProductSalesReportsDataModel(
              categorySales = categorySales,
              discounts = discounts,
              refunds = refunds,
              voids = voids,
              unpaidAmount = unpaidAmount,
              netSalesAmount = netSalesAmount
          )
      } else {
          // The parameter list mirrors the primary constructor, plus the int mask and marker that
          // Kotlin appends for default arguments.
          val localConstructor: Constructor<ProductSalesReportsDataModel> = this.cachedConstructor ?: ProductSalesReportsDataModel::class.java.getDeclaredConstructor(ProductSalesCategorySalesDataModel::class.java, ProductSalesDiscountsDataModel::class.java, ProductSalesRefundsDataModel::class.java, ProductSalesVoidsDataModel::class.java, BigDecimal::class.java, BigDecimal::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.cachedConstructor = it }
          // A set bit tells the constructor to use that parameter's default, null for all six
          // here, and the trailing null fills the marker slot.
          localConstructor.newInstance(
              categorySales,
              discounts,
              refunds,
              voids,
              unpaidAmount,
              netSalesAmount,
              mask,
          null
          )
      }
  }

  override fun toJson(writer: JsonWriter, value_: ProductSalesReportsDataModel?) {
      // A null model is rejected rather than written as JSON null.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      // Null fields are still named and passed to their adapters, so the keys written never depend
      // on which values are present.
      writer.name("categorySales")
      categorySalesAdapter.toJson(writer, value_.categorySales)
      writer.name("discounts")
      discountsAdapter.toJson(writer, value_.discounts)
      writer.name("refunds")
      refundsAdapter.toJson(writer, value_.refunds)
      writer.name("voids")
      voidsAdapter.toJson(writer, value_.voids)
      writer.name("unpaidAmount")
      unpaidAmountAdapter.toJson(writer, value_.unpaidAmount)
      writer.name("netSalesAmount")
      unpaidAmountAdapter.toJson(writer, value_.netSalesAmount)
      writer.endObject()
  }
}
