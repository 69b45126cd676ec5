/*
 * Converts ReportsAnalyticsComparisonDataModel to and from a JSON object whose keys volumeData,
 * previousVolumeData and comparisonPercentage fill the properties currentData, previousData and
 * percentageSummary. Reading hands each value to a nested adapter and records in a bit mask which
 * keys appeared. The mask then picks either the plain constructor or Kotlin's default-arguments
 * constructor, which is found by reflection and cached. Writing emits the three keys in a fixed
 * order through the same nested adapters.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReportsAnalyticsComparisonDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportsAnalyticsComparisonDataModel>() {
    /**
     * The position of each name is the index selectName returns below, so reordering the names
     * means renumbering the when branches and mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("volumeData",
            "previousVolumeData", "comparisonPercentage")

    /**
     * Both volumeData and previousVolumeData use this adapter, since they hold the same type.
     */
    private val currentDataAdapter: JsonAdapter<ReportsAnalyticsDataModel?> =
            moshi.adapter<ReportsAnalyticsDataModel?>(ReportsAnalyticsDataModel::class.java, emptySet(),
            "currentData")

    private val percentageSummaryAdapter: JsonAdapter<ReportsAnalyticsComparisonPercentageSummaryDataModel?> =
            moshi.adapter<ReportsAnalyticsComparisonPercentageSummaryDataModel?>(ReportsAnalyticsComparisonPercentageSummaryDataModel::class.java,
            emptySet(), "percentageSummary")

    /**
     * Volatile, so a constructor stored by one thread is seen by others; a race only repeats the
     * lookup.
     */
    @Volatile
    private var constructorCache:
            Constructor<ReportsAnalyticsComparisonDataModel>? = null

    /**
     * 57 is the exact text length: a 21-character prefix, a 35-character class name and the
     * parenthesis.
     */
    override fun toString(): String = buildString(57) {
            append("GeneratedJsonAdapter(").append("ReportsAnalyticsComparisonDataModel")
               .append(')') } 

    override fun fromJson(reader: JsonReader): ReportsAnalyticsComparisonDataModel {
        var currentData: ReportsAnalyticsDataModel? = null
        var previousData: ReportsAnalyticsDataModel? = null
        var percentageSummary: ReportsAnalyticsComparisonPercentageSummaryDataModel? = null
        // Every bit starts set, and each key found clears its own bit: 1 for volumeData, 2 for
        // previousVolumeData, 4 for comparisonPercentage. An explicit JSON null still clears the
        // bit, and a repeated key overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // volumeData
                    currentData = this.currentDataAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // previousVolumeData
                    previousData = this.currentDataAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // comparisonPercentage
                    percentageSummary =
                            this.percentageSummaryAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // With all keys seen the mask is -1 with its low three bits cleared, which is -8. If
        // previousVolumeData is absent the mask is -1 & ~1 & ~4 = -6, so bit 2 stays set and the
        // reflective branch runs.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters present, invoke the constructor directly.
            ReportsAnalyticsComparisonDataModel(
                currentData = currentData,
                previousData = previousData,
                percentageSummary = percentageSummary
            )
        } else {
            // The extra int and marker parameters select Kotlin's default-arguments constructor,
            // which uses the declared default for each parameter whose mask bit is still set.
            val localConstructor: Constructor<ReportsAnalyticsComparisonDataModel> =
                this.constructorCache ?: ReportsAnalyticsComparisonDataModel::class.java.getDeclaredConstructor(
                        ReportsAnalyticsDataModel::class.java,
                        ReportsAnalyticsDataModel::class.java,
                        ReportsAnalyticsComparisonPercentageSummaryDataModel::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also {
                this.constructorCache = it
                }
            // Reflective call, applying parameter defaults if necessary.
            localConstructor.newInstance(
                currentData,
                previousData,
                percentageSummary,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReportsAnalyticsComparisonDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are written even when a property is null; the writer's serializeNulls
        // setting decides whether the null pairs appear.
        writer.beginObject()
        writer.name("volumeData")
        this.currentDataAdapter.toJson(writer, value_.currentData)
        writer.name("previousVolumeData")
        this.currentDataAdapter.toJson(writer, value_.previousData)
        writer.name("comparisonPercentage")
        this.percentageSummaryAdapter.toJson(writer, value_.percentageSummary)
        writer.endObject()
    }
}
