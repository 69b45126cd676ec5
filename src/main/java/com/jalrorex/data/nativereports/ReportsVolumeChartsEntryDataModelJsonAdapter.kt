/*
 * Reads and writes a chart entry as a JSON object with "name" and "amount" keys, passing each
 * value to a Moshi adapter for its type. fromJson records in a bit mask which keys it saw. When
 * both keys are present it calls the primary constructor. Otherwise it calls the defaults-aware
 * constructor, which is looked up once by reflection and cached in a volatile field, so any absent
 * key gets the class default.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

internal class ReportsVolumeChartsEntryDataModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportsVolumeChartsEntryDataModel>() {
    /**
     * The order here sets the indexes that selectName returns: 0 for "name", 1 for "amount", and
     * -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "name",
            "amount",
        )

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    private val bigDecimalAdapter: JsonAdapter<BigDecimal?> =
        moshi.adapter(
            BigDecimal::class.java,
            emptySet(),
            "amount",
        )

    @Volatile
    private var constructorRef: Constructor<ReportsVolumeChartsEntryDataModel>? = null

    override fun fromJson(reader: JsonReader): ReportsVolumeChartsEntryDataModel {
        // Each set bit marks a parameter not yet read, so starting at -1 means every bit is set.
        var mask0 = -1
        var name: String? = null
        var amount: BigDecimal? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    // The bit is cleared whatever value was read, so a key that is present with
                    // null still counts as given.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    amount = bigDecimalAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 and 1 of -1 gives 0xfffffffc, so both keys were seen. JSON with only
        // "amount" leaves 0xfffffffd and takes the reflective path.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters were provided, so the defaults constructor isn't needed
            return ReportsVolumeChartsEntryDataModel(
                name = name,
                amount = amount
            )
        }
        val localConstructor: Constructor<ReportsVolumeChartsEntryDataModel> =
            this.constructorRef ?:
                ReportsVolumeChartsEntryDataModel::class.java.getDeclaredConstructor(String::class.java, BigDecimal::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The constructor uses mask0 to apply defaults for still-set bits, and the trailing null
        // fills the marker parameter.
        return localConstructor.newInstance(name, amount, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ReportsVolumeChartsEntryDataModel?) {
        if (value == null) {
            throw java.lang.NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("amount")
        bigDecimalAdapter.toJson(writer, value.amount)
        writer.endObject()
    }

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("ReportsVolumeChartsEntryDataModel").append(')')
    }
}
