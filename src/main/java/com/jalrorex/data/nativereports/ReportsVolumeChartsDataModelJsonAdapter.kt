/*
 * Reads and writes the volume-chart data as JSON with Moshi. fromJson reads each known name
 * through a nested adapter and clears one mask bit for each field it sees. It then builds the
 * result directly if all three fields appeared, or through Kotlin's defaults constructor
 * otherwise. toJson writes the three names in a fixed order.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportsVolumeChartsDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReportsVolumeChartsDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("volumeChartData",
      "isComparisonMode", "previousVolumeChartData")

  /**
   * One list adapter serves both volumeChartData and previousVolumeChartData, since both hold the
   * same entry type.
   */
  private val nullableListOfReportsVolumeChartsEntryDataModelAdapter:
      JsonAdapter<List<ReportsVolumeChartsEntryDataModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ReportsVolumeChartsEntryDataModel::class.java),
      emptySet(), "volumeChartData")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isComparisonMode")

  /**
   * Cached on first use by the defaults path; it is volatile so a lookup done on one thread is
   * seen by the others.
   */
  @Volatile
  private var constructorRef: Constructor<ReportsVolumeChartsDataModel>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ReportsVolumeChartsDataModel" + ")"

  override fun fromJson(reader: JsonReader): ReportsVolumeChartsDataModel {
    var volumeChartData: List<ReportsVolumeChartsEntryDataModel>? = null
    var isComparisonMode: Boolean? = null
    var previousVolumeChartData: List<ReportsVolumeChartsEntryDataModel>? = null
    // Bits 0, 1 and 2 stand for volumeChartData, isComparisonMode and previousVolumeChartData, and
    // a set bit means that field was not read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          volumeChartData = nullableListOfReportsVolumeChartsEntryDataModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          isComparisonMode = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          previousVolumeChartData = nullableListOfReportsVolumeChartsEntryDataModelAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          // Any other name is dropped along with its value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all three fields are read, only the low three bits are cleared, so -1 becomes
    // 0xfffffff8.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ReportsVolumeChartsDataModel(
          volumeChartData = volumeChartData,
          isComparisonMode = isComparisonMode,
          previousVolumeChartData = previousVolumeChartData
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (most parameters have defaults)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ReportsVolumeChartsDataModel> = this.constructorRef ?:
          ReportsVolumeChartsDataModel::class.java.getDeclaredConstructor(List::class.java,
          Boolean::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Filling in defaults matters for isComparisonMode. If the key is absent, its bit stays set
      // and the value becomes false, whereas an explicit JSON null clears the bit and keeps null.
      // With only volumeChartData read, the mask is 0xfffffffe.
      return localConstructor.newInstance(
          volumeChartData,
          isComparisonMode,
          previousVolumeChartData,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ReportsVolumeChartsDataModel?) {
    if (value == null) {
      // A null value is rejected rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("volumeChartData")
    nullableListOfReportsVolumeChartsEntryDataModelAdapter.toJson(writer, value.volumeChartData)
    writer.name("isComparisonMode")
    nullableBooleanAdapter.toJson(writer, value.isComparisonMode)
    writer.name("previousVolumeChartData")
    nullableListOfReportsVolumeChartsEntryDataModelAdapter.toJson(writer,
        value.previousVolumeChartData)
    writer.endObject()
  }
}
