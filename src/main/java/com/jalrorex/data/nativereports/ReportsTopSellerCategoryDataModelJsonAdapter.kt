/*
 * Reads and writes ReportsTopSellerCategoryDataModel as a JSON object with seven named fields.
 * fromJson matches each name against the options table and decodes the value with one of three
 * shared nullable adapters. It also clears that field's bit in an int mask. After the object
 * closes, the mask picks either the plain constructor or a default-aware constructor found by
 * reflection and cached in constructorRef. toJson writes the same seven names in the same order.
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
 * Moshi adapter for [ReportsTopSellerCategoryDataModel]. Unknown fields are skipped; when some
 * fields are absent, the model is built through its default-aware constructor so those fields
 * get their declared defaults.
 */
// GENERATED CODE - DO NOT MODIFY BY HAND
@Suppress("DEPRECATION", "ArrayInDataClass", "EmptyRange", "LongParameterList", "MemberVisibilityCanBePrivate", "PropertyName", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UnusedImport")
class ReportsTopSellerCategoryDataModelJsonAdapter(moshi: Moshi)
    : JsonAdapter<ReportsTopSellerCategoryDataModel>() {

      /**
       * selectName returns a name's position in this list, so the order must match the when
       * branches in fromJson. Adding a field means adding a name here, a branch and a mask bit.
       */
      private val options: JsonReader.Options = JsonReader.Options.of("name", "sold", "total",
          "totalWithModifier", "previousSold", "comparisonPercentage", "color")

      /**
       * One instance serves both name and color; the last argument only labels the adapter.
       */
      private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "name")

      private val nullableDoubleAdapter: JsonAdapter<Double?> =
          moshi.adapter(Double::class.javaObjectType, emptySet(), "sold")

      /**
       * Shared by total, totalWithModifier and comparisonPercentage.
       */
      private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
          moshi.adapter(BigDecimal::class.java, emptySet(), "total")

      /**
       * Set on the first default-aware build. Concurrent first calls may each look the constructor
       * up, and the last write is kept.
       */
      @Volatile
      private var constructorRef: Constructor<ReportsTopSellerCategoryDataModel>? = null

      override fun toString(): String = "GeneratedJsonAdapter(ReportsTopSellerCategoryDataModel)"

      override fun fromJson(reader: JsonReader): ReportsTopSellerCategoryDataModel {
        reader.beginObject()
        // Starts with every bit set. Bit n is cleared when the field at options index n is read,
        // so a bit still set marks a field absent from the JSON.
        var mask = -1
        var name: String? = null
        var sold: Double? = null
        var total: BigDecimal? = null
        var totalWithModifier: BigDecimal? = null
        var previousSold: Double? = null
        var comparisonPercentage: BigDecimal? = null
        var color: String? = null
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            -1 -> {
              // Both the name and the value must be consumed so the reader stays positioned on the
              // next name.
              reader.skipName()
              reader.skipValue()
            }
            0 -> {
              name = nullableStringAdapter.fromJson(reader)
              // The bit is cleared even when the JSON value is null, so an explicit null reaches
              // the model instead of a default.
              mask = mask and 0xfffffffe.toInt()
            }
            1 -> {
              sold = nullableDoubleAdapter.fromJson(reader)
              mask = mask and 0xfffffffd.toInt()
            }
            2 -> {
              total = nullableBigDecimalAdapter.fromJson(reader)
              mask = mask and 0xfffffffb.toInt()
            }
            3 -> {
              totalWithModifier = nullableBigDecimalAdapter.fromJson(reader)
              mask = mask and 0xfffffff7.toInt()
            }
            4 -> {
              previousSold = nullableDoubleAdapter.fromJson(reader)
              mask = mask and 0xffffffef.toInt()
            }
            5 -> {
              comparisonPercentage = nullableBigDecimalAdapter.fromJson(reader)
              mask = mask and 0xffffffdf.toInt()
            }
            6 -> {
              color = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xffffffbf.toInt()
            }
          }
        }
        reader.endObject()
        // -128 is -1 with the low seven bits cleared, so every field was present. Example: if only
        // name and total arrive, the mask is -1 & ~1 & ~4 = -6, which takes the else branch.
        if (mask == -128) {
          return ReportsTopSellerCategoryDataModel(
            name = name,
            sold = sold,
            total = total,
            totalWithModifier = totalWithModifier,
            previousSold = previousSold,
            comparisonPercentage = comparisonPercentage,
            color = color
          )
        } else {
          // The parameter types must follow the model's property order, then an int mask and the
          // marker type; otherwise getDeclaredConstructor throws NoSuchMethodException.
          val localConstructor: Constructor<ReportsTopSellerCategoryDataModel> =
              this.constructorRef ?: ReportsTopSellerCategoryDataModel::class.java.getDeclaredConstructor(
              String::class.java, Double::class.javaObjectType, BigDecimal::class.java,
              BigDecimal::class.java, Double::class.javaObjectType, BigDecimal::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
              ).also { this.constructorRef = it }
          // Each mask bit still set makes the constructor use that parameter's declared default
          // rather than the passed null.
          return localConstructor.newInstance(
            name,
            sold,
            total,
            totalWithModifier,
            previousSold,
            comparisonPercentage,
            color,
            mask,
            /* DefaultConstructorMarker */ null
            )
        }
      }

      /**
       * All seven names are written even for null values; whether nulls appear in the output
       * depends on the writer's serializeNulls setting.
       */
      override fun toJson(writer: JsonWriter, value_: ReportsTopSellerCategoryDataModel?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("sold")
        nullableDoubleAdapter.toJson(writer, value_.sold)
        writer.name("total")
        nullableBigDecimalAdapter.toJson(writer, value_.total)
        writer.name("totalWithModifier")
        nullableBigDecimalAdapter.toJson(writer, value_.totalWithModifier)
        writer.name("previousSold")
        nullableDoubleAdapter.toJson(writer, value_.previousSold)
        writer.name("comparisonPercentage")
        nullableBigDecimalAdapter.toJson(writer, value_.comparisonPercentage)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.endObject()
      }
    }
