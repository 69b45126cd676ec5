/*
 * Converts loyalty settings between JSON and LoyaltyDataModel using Moshi's streaming API. A
 * Boolean adapter handles enabled, and a single nullable String adapter serves the three text
 * fields. fromJson accepts keys in any order, skips unknown ones and requires only enabled. toJson
 * writes all four keys in a fixed order.
 */
package com.jalrorex.data.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoyaltyDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoyaltyDataModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enabled",
        "minimum_spend", "program_name", "points_name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "enabled")

    /**
     * Typed String? because minimum_spend, program_name and points_name may be null. The one
     * instance is shared by all three fields.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "minimumToSpend")

    override fun fromJson(reader: JsonReader): LoyaltyDataModel {
        var enabled: Boolean? = null
        var minimumToSpend: String? = null
        var programName: String? = null
        var pointsName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> enabled = booleanAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                // There is no null check here, so an explicit JSON null and an absent key both
                // leave the field null.
                1 -> minimumToSpend = stringAdapter.fromJson(reader)
                2 -> programName = stringAdapter.fromJson(reader)
                3 -> pointsName = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var result = LoyaltyDataModel(
            enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
            minimumToSpend = minimumToSpend,
            programName = programName,
            pointsName = pointsName
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: LoyaltyDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("minimum_spend")
        stringAdapter.toJson(writer, value.minimumToSpend)
        writer.name("program_name")
        stringAdapter.toJson(writer, value.programName)
        writer.name("points_name")
        stringAdapter.toJson(writer, value.pointsName)
        writer.endObject()
    }

    /**
     * Produces "GeneratedJsonAdapter(LoyaltyDataModel)". The capacity of 38 matches that length:
     * 21 + 16 + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("LoyaltyDataModel")
        append(')')
    }
}
