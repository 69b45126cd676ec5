/*
 * Converts between a JSON object and DetailsReportTransaction with Moshi's streaming API. fromJson
 * matches each key against a nine-name option table, reads the value with an Int, nullable-String
 * or String adapter, and keeps it in a local. After the closing brace it requires the six non-null
 * properties and builds the transaction. cardBrand, last4 and authNumber are optional: each
 * accepts a JSON null or may be missing entirely. toJson writes all nine names in one fixed order.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DetailsReportTransactionJsonAdapter(moshi: Moshi) : JsonAdapter<DetailsReportTransaction>() {

    /**
     * Position in this list is the branch number in fromJson (transactionNumber is 0, authNumber
     * is 8), so the names and the when branches must change together.
     */
    private val options = JsonReader.Options.of(
        "transactionNumber", "cardBrand", "transactionType",
        "last4", "subtotal", "cashDiscountAmount",
        "tip", "total", "authNumber",
    )
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "transactionNumber")
    /**
     * Requested with the same Java type as stringAdapter; the nullable type argument lets its
     * result be stored in the optional locals without a null check.
     */
    private val optionalStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "cardBrand")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "transactionType")

    override fun toString(): String =
        "GeneratedJsonAdapter(${"DetailsReportTransaction"})"

    /**
     * Reads one object from its opening brace. Required keys holding JSON null fail at once
     * through unexpectedNull. Required keys that are absent fail after the loop through
     * missingProperty. A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): DetailsReportTransaction {
        reader.beginObject()
        var transactionNumber: Int? = null
        var cardBrand: String? = null
        var transactionType: String? = null
        var last4: String? = null
        var subtotal: String? = null
        var cashDiscountAmount: String? = null
        var tip: String? = null
        var total: String? = null
        var authNumber: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    transactionNumber = intAdapter.fromJson(reader)
                    if (transactionNumber == null) {
                        throw Util.unexpectedNull(
                            "transactionNumber",
                            "transactionNumber",
                            reader,
                        )
                    }
                }
                // No null check here: {"cardBrand": null} and an object without cardBrand both
                // give a null cardBrand, so the two cases look the same after parsing.
                1 -> cardBrand = optionalStringAdapter.fromJson(reader)
                2 -> {
                    transactionType = stringAdapter.fromJson(reader)
                    if (transactionType == null) {
                        throw Util.unexpectedNull(
                            "transactionType",
                            "transactionType",
                            reader,
                        )
                    }
                }
                // Same rule as cardBrand: last4 may be null or absent.
                3 -> last4 = optionalStringAdapter.fromJson(reader)
                4 -> {
                    subtotal = stringAdapter.fromJson(reader)
                    if (subtotal == null) {
                        throw Util.unexpectedNull(
                            "subtotal",
                            "subtotal",
                            reader,
                        )
                    }
                }
                5 -> {
                    cashDiscountAmount = stringAdapter.fromJson(reader)
                    if (cashDiscountAmount == null) {
                        throw Util.unexpectedNull(
                            "cashDiscountAmount",
                            "cashDiscountAmount",
                            reader,
                        )
                    }
                }
                6 -> {
                    tip = stringAdapter.fromJson(reader)
                    if (tip == null) {
                        throw Util.unexpectedNull(
                            "tip",
                            "tip",
                            reader,
                        )
                    }
                }
                7 -> {
                    total = stringAdapter.fromJson(reader)
                    if (total == null) {
                        throw Util.unexpectedNull(
                            "total",
                            "total",
                            reader,
                        )
                    }
                }
                8 -> authNumber = optionalStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the unknown key's full value, nested containers included, so keys
                    // outside the option table are ignored rather than failing the parse.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Optional fields pass through as read, and each required one throws missingProperty if
        // its key never appeared. For example, an object with only transactionNumber and
        // transactionType fails on subtotal, the first missing required argument.
        return DetailsReportTransaction(
            transactionNumber = transactionNumber ?: throw Util.missingProperty(
                "transactionNumber",
                "transactionNumber",
                reader,
            ),
            cardBrand = cardBrand,
            transactionType = transactionType ?: throw Util.missingProperty(
                "transactionType",
                "transactionType",
                reader,
            ),
            last4 = last4,
            subtotal = subtotal ?: throw Util.missingProperty(
                "subtotal",
                "subtotal",
                reader,
            ),
            cashDiscountAmount = cashDiscountAmount ?: throw Util.missingProperty(
                "cashDiscountAmount",
                "cashDiscountAmount",
                reader,
            ),
            tip = tip ?: throw Util.missingProperty(
                "tip",
                "tip",
                reader,
            ),
            total = total ?: throw Util.missingProperty(
                "total",
                "total",
                reader,
            ),
            authNumber = authNumber,
        )
    }

    /**
     * Writes all nine names in a fixed order, and the three optional properties go to
     * optionalStringAdapter even when null. A null transaction itself throws a
     * NullPointerException, so writing null needs a nullSafe() wrapper.
     */
    override fun toJson(writer: JsonWriter, `value_`: DetailsReportTransaction?) {
        if (`value_` == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("transactionNumber")
        intAdapter.toJson(writer, `value_`.transactionNumber)
        writer.name("cardBrand")
        optionalStringAdapter.toJson(writer, `value_`.cardBrand)
        writer.name("transactionType")
        stringAdapter.toJson(writer, `value_`.transactionType)
        writer.name("last4")
        optionalStringAdapter.toJson(writer, `value_`.last4)
        writer.name("subtotal")
        stringAdapter.toJson(writer, `value_`.subtotal)
        writer.name("cashDiscountAmount")
        stringAdapter.toJson(writer, `value_`.cashDiscountAmount)
        writer.name("tip")
        stringAdapter.toJson(writer, `value_`.tip)
        writer.name("total")
        stringAdapter.toJson(writer, `value_`.total)
        writer.name("authNumber")
        optionalStringAdapter.toJson(writer, `value_`.authNumber)
        writer.endObject()
    }
}
