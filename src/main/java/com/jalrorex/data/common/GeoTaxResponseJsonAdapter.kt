/*
 * Converts GeoTaxResponse objects to and from JSON objects with three string fields: state, city
 * and county. fromJson reads the fields in any order into nullable locals and skips unknown names.
 * It builds the object only after the closing brace. toJson writes the three fields in a fixed
 * order. One String adapter, obtained from the supplied Moshi instance, handles all three values.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeoTaxResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeoTaxResponse>() {
    /**
     * The position in this list sets what selectName returns: 0 for state, 1 for city, 2 for
     * county, and -1 for any unlisted name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("state", "city", "county")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "state")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("GeoTaxResponse").append(')')
    }

    /**
     * An explicit JSON null throws at once. A field absent from the object throws only after
     * endObject. If a name appears twice, the last value wins.
     */
    override fun fromJson(reader: JsonReader): GeoTaxResponse {
        var state: String? = null
        var city: String? = null
        var county: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> state = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("state", "state", reader)
                1 -> city = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("city", "city", reader)
                2 -> county = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("county", "county", reader)
            }
        }
        reader.endObject()
        return GeoTaxResponse(
            state = state ?: throw Util.missingProperty("state", "state", reader),
            city = city ?: throw Util.missingProperty("city", "city", reader),
            county = county ?: throw Util.missingProperty("county", "county", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: GeoTaxResponse?) {
        // A null value is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("state")
        stringAdapter.toJson(writer, value.state)
        writer.name("city")
        stringAdapter.toJson(writer, value.city)
        writer.name("county")
        stringAdapter.toJson(writer, value.county)
        writer.endObject()
    }
}
