/*
 * Converts between a JSON object and DetailsReportSummary using Moshi's streaming reader and
 * writer. fromJson walks the object's keys once and matches each against a fixed option table. It
 * passes each value to an Int adapter for the two record counts or to a String adapter for the six
 * amount fields, and keeps the result in a nullable local. Only after the closing brace does it
 * check that all eight were seen and build the summary, so a partial object never becomes an
 * instance. toJson goes the other way, writing every property under its JSON name in one fixed
 * order.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DetailsReportSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<DetailsReportSummary>() {

    /**
     * selectName matches keys against these names, and a key's position here is its branch number
     * in fromJson, so reordering or inserting a name means renumbering the when branches to match.
     */
    private val options = JsonReader.Options.of(
        "creditRecords", "cashRecords", "total",
        "totalTip", "totalWithoutTip", "cdCollected",
        "totalWithoutCd", "totalWithoutCdAndTip",
    )
    /**
     * The third argument is a field name Moshi puts in messages about a failed adapter lookup;
     * this one Int adapter serves both creditRecords and cashRecords.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "creditRecords")
    /**
     * Shared by all six amount fields, which are kept as text, so a value such as "12.50" passes
     * through without any numeric conversion.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "total")

    override fun toString(): String =
        "GeneratedJsonAdapter(${"DetailsReportSummary"})"

    /**
     * Reads one JSON object, with the reader positioned at its opening brace. A key present with a
     * JSON null fails inside the loop through unexpectedNull. A key never present leaves its local
     * null and fails afterwards through missingProperty, so the two errors tell "null" apart from
     * "absent". If a key repeats, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): DetailsReportSummary {
        reader.beginObject()
        var creditRecords: Int? = null
        var cashRecords: Int? = null
        var total: String? = null
        var totalTip: String? = null
        var totalWithoutTip: String? = null
        var cdCollected: String? = null
        var totalWithoutCd: String? = null
        var totalWithoutCdAndTip: String? = null

        while (reader.hasNext()) {
            // selectName returns the index of the matching option, or -1 with the name left
            // unread.
            when (reader.selectName(options)) {
                0 -> {
                    creditRecords = intAdapter.fromJson(reader)
                    // Guards the non-null field: input like {"creditRecords": null} throws with
                    // the property name and the reader's path instead of storing null.
                    if (creditRecords == null) {
                        throw Util.unexpectedNull(
                            "creditRecords",
                            "creditRecords",
                            reader,
                        )
                    }
                }
                1 -> {
                    cashRecords = intAdapter.fromJson(reader)
                    if (cashRecords == null) {
                        throw Util.unexpectedNull(
                            "cashRecords",
                            "cashRecords",
                            reader,
                        )
                    }
                }
                2 -> {
                    total = stringAdapter.fromJson(reader)
                    if (total == null) {
                        throw Util.unexpectedNull(
                            "total",
                            "total",
                            reader,
                        )
                    }
                }
                3 -> {
                    totalTip = stringAdapter.fromJson(reader)
                    if (totalTip == null) {
                        throw Util.unexpectedNull(
                            "totalTip",
                            "totalTip",
                            reader,
                        )
                    }
                }
                4 -> {
                    totalWithoutTip = stringAdapter.fromJson(reader)
                    if (totalWithoutTip == null) {
                        throw Util.unexpectedNull(
                            "totalWithoutTip",
                            "totalWithoutTip",
                            reader,
                        )
                    }
                }
                5 -> {
                    cdCollected = stringAdapter.fromJson(reader)
                    if (cdCollected == null) {
                        throw Util.unexpectedNull(
                            "cdCollected",
                            "cdCollected",
                            reader,
                        )
                    }
                }
                6 -> {
                    totalWithoutCd = stringAdapter.fromJson(reader)
                    if (totalWithoutCd == null) {
                        throw Util.unexpectedNull(
                            "totalWithoutCd",
                            "totalWithoutCd",
                            reader,
                        )
                    }
                }
                7 -> {
                    totalWithoutCdAndTip = stringAdapter.fromJson(reader)
                    if (totalWithoutCdAndTip == null) {
                        throw Util.unexpectedNull(
                            "totalWithoutCdAndTip",
                            "totalWithoutCdAndTip",
                            reader,
                        )
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the unmatched key's whole value, including any nested object or
                    // array, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace; the presence checks below run only after every key in the
        // object has been read.
        reader.endObject()
        // Arguments are checked in order, so {"creditRecords": 3} alone fails on cashRecords, the
        // first absent property, through missingProperty.
        return DetailsReportSummary(
            creditRecords = creditRecords ?: throw Util.missingProperty(
                "creditRecords",
                "creditRecords",
                reader,
            ),
            cashRecords = cashRecords ?: throw Util.missingProperty(
                "cashRecords",
                "cashRecords",
                reader,
            ),
            total = total ?: throw Util.missingProperty(
                "total",
                "total",
                reader,
            ),
            totalTip = totalTip ?: throw Util.missingProperty(
                "totalTip",
                "totalTip",
                reader,
            ),
            totalWithoutTip = totalWithoutTip ?: throw Util.missingProperty(
                "totalWithoutTip",
                "totalWithoutTip",
                reader,
            ),
            cdCollected = cdCollected ?: throw Util.missingProperty(
                "cdCollected",
                "cdCollected",
                reader,
            ),
            totalWithoutCd = totalWithoutCd ?: throw Util.missingProperty(
                "totalWithoutCd",
                "totalWithoutCd",
                reader,
            ),
            totalWithoutCdAndTip = totalWithoutCdAndTip ?: throw Util.missingProperty(
                "totalWithoutCdAndTip",
                "totalWithoutCdAndTip",
                reader,
            ),
        )
    }

    /**
     * Writes all eight properties in this fixed order, whatever order they were read in. A null
     * summary throws a NullPointerException, so writing null needs a nullSafe() wrapper around
     * this adapter.
     */
    override fun toJson(writer: JsonWriter, `value_`: DetailsReportSummary?) {
        if (`value_` == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("creditRecords")
        intAdapter.toJson(writer, `value_`.creditRecords)
        writer.name("cashRecords")
        intAdapter.toJson(writer, `value_`.cashRecords)
        writer.name("total")
        stringAdapter.toJson(writer, `value_`.total)
        writer.name("totalTip")
        stringAdapter.toJson(writer, `value_`.totalTip)
        writer.name("totalWithoutTip")
        stringAdapter.toJson(writer, `value_`.totalWithoutTip)
        writer.name("cdCollected")
        stringAdapter.toJson(writer, `value_`.cdCollected)
        writer.name("totalWithoutCd")
        stringAdapter.toJson(writer, `value_`.totalWithoutCd)
        writer.name("totalWithoutCdAndTip")
        stringAdapter.toJson(writer, `value_`.totalWithoutCdAndTip)
        writer.endObject()
    }
}
