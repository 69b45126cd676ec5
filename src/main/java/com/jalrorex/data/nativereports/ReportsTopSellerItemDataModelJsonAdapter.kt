/*
 * Reads and writes ReportsTopSellerItemDataModel as a JSON object with eight named fields.
 * fromJson dispatches each known name to one of four shared nullable adapters and records which
 * defaulted fields it saw in an int mask. When every defaulted field was seen, it calls the
 * constructor directly. Otherwise it calls a default-aware constructor found by reflection once
 * and cached in constructorRef. toJson emits all eight names in the order of the options table.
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
 * Moshi adapter for [ReportsTopSellerItemDataModel]. Unknown fields are skipped; when some
 * defaulted fields are absent, the model is built through its default-aware constructor so those
 * fields get their declared defaults.
 */
// GENERATED CODE - DO NOT MODIFY BY HAND
@Suppress("DEPRECATION", "ArrayInDataClass", "EmptyRange", "LongParameterList", "MemberVisibilityCanBePrivate", "PropertyName", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UnusedImport")
class ReportsTopSellerItemDataModelJsonAdapter(moshi: Moshi)
    : JsonAdapter<ReportsTopSellerItemDataModel>() {

      /**
       * The index selectName returns is a name's position here, and the branches in fromJson and
       * the mask bits depend on that order. Reordering this list without changing both breaks
       * decoding.
       */
      private val options: JsonReader.Options = JsonReader.Options.of("name", "saleItemId", "sold",
          "total", "totalWithModifier", "previousSold", "comparisonPercentage", "itemThumbnail")

      /**
       * Used for both name and itemThumbnail.
       */
      private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "name")

      /**
       * Reads saleItemId as a boxed Long, so a JSON null gives null rather than an error.
       */
      private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
          emptySet(), "saleItemId")

      private val nullableDoubleAdapter: JsonAdapter<Double?> =
          moshi.adapter(Double::class.javaObjectType, emptySet(), "sold")

      /**
       * Shared by total, totalWithModifier and comparisonPercentage.
       */
      private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
          moshi.adapter(BigDecimal::class.java, emptySet(), "total")

      /**
       * Looked up on the first decode that misses a defaulted field. Concurrent first calls may
       * each look it up, and the last write is kept.
       */
      @Volatile
      private var constructorRef: Constructor<ReportsTopSellerItemDataModel>? = null

      override fun toString(): String = "GeneratedJsonAdapter(ReportsTopSellerItemDataModel)"

      override fun fromJson(reader: JsonReader): ReportsTopSellerItemDataModel {
        reader.beginObject()
        // All bits start set. Reading the field at options index n (n ≥ 1) clears bit n, so a bit
        // still set means that field was absent.
        var mask = -1
        var name: String? = null
        var saleItemId: Long? = null
        var sold: Double? = null
        var total: BigDecimal? = null
        var totalWithModifier: BigDecimal? = null
        var previousSold: Double? = null
        var comparisonPercentage: BigDecimal? = null
        var itemThumbnail: String? = null
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            -1 -> {
              reader.skipName()
              reader.skipValue()
            }
            // name has no declared default in the model, so no bit is cleared here and bit 0 stays
            // set in every outcome. An absent name is passed on as null.
            0 -> name = nullableStringAdapter.fromJson(reader)
            1 -> {
              saleItemId = nullableLongAdapter.fromJson(reader)
              // Cleared even when the JSON holds null, so an explicit null overrides the default.
              mask = mask and 0xfffffffd.toInt()
            }
            2 -> {
              sold = nullableDoubleAdapter.fromJson(reader)
              mask = mask and 0xfffffffb.toInt()
            }
            3 -> {
              total = nullableBigDecimalAdapter.fromJson(reader)
              mask = mask and 0xfffffff7.toInt()
            }
            4 -> {
              totalWithModifier = nullableBigDecimalAdapter.fromJson(reader)
              mask = mask and 0xffffffef.toInt()
            }
            5 -> {
              previousSold = nullableDoubleAdapter.fromJson(reader)
              mask = mask and 0xffffffdf.toInt()
            }
            6 -> {
              comparisonPercentage = nullableBigDecimalAdapter.fromJson(reader)
              mask = mask and 0xffffffbf.toInt()
            }
            7 -> {
              itemThumbnail = nullableStringAdapter.fromJson(reader)
              mask = mask and 0xffffff7f.toInt()
            }
          }
        }
        reader.endObject()
        // -255 is -1 with bits 1 through 7 cleared and bit 0 still set, so every defaulted field
        // was present. Example: JSON with only name and sold gives -1 & ~2 & ~4 = -7, so the else
        // branch runs and the fields from total to itemThumbnail take their declared defaults.
        if (mask == -255) {
          return ReportsTopSellerItemDataModel(
            name = name,
            saleItemId = saleItemId,
            sold = sold,
            total = total,
            totalWithModifier = totalWithModifier,
            previousSold = previousSold,
            comparisonPercentage = comparisonPercentage,
            itemThumbnail = itemThumbnail
          )
        } else {
          // The parameter types must follow the model's eight properties in order, then an int
          // mask and the marker type; any mismatch makes getDeclaredConstructor throw
          // NoSuchMethodException.
          val localConstructor: Constructor<ReportsTopSellerItemDataModel> =
              this.constructorRef ?: ReportsTopSellerItemDataModel::class.java.getDeclaredConstructor(
              String::class.java, Long::class.javaObjectType, Double::class.javaObjectType,
              BigDecimal::class.java, BigDecimal::class.java, Double::class.javaObjectType,
              BigDecimal::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          // The mask tells the constructor which arguments to replace with defaults; the trailing
          // null fills the marker slot.
          return localConstructor.newInstance(
            name,
            saleItemId,
            sold,
            total,
            totalWithModifier,
            previousSold,
            comparisonPercentage,
            itemThumbnail,
            mask,
            /* DefaultConstructorMarker */ null
            )
        }
      }

      /**
       * A null model throws instead of writing JSON null. Every field name is written even when
       * its value is null.
       */
      override fun toJson(writer: JsonWriter, value_: ReportsTopSellerItemDataModel?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("saleItemId")
        nullableLongAdapter.toJson(writer, value_.saleItemId)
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
        writer.name("itemThumbnail")
        nullableStringAdapter.toJson(writer, value_.itemThumbnail)
        writer.endObject()
      }
    }
