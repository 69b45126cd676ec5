/*
 * Converts CertificateInfoDataModel to and from a JSON object, matching keys by their position in
 * a fixed options table. fromJson reads the object once, keeping each recognised value in a local,
 * and checks the two required fields only when it builds the model. toJson writes all eight keys
 * in the same order as that table. The three delegate adapters are fetched once at construction
 * and reused by every call.
 */
package com.jalrorex.data.cardreader.d135

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CertificateInfoDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<CertificateInfoDataModel>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "certType",
            "Version",
            "SN",
            "startDate",
            "expiry",
            "issueName",
            "SubjectName",
            "statusMessage",
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "certType")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "version")
    /**
     * The boxed Long type is requested so that this adapter reads a JSON null as null instead of
     * failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "serialNumber")

    override fun toString(): String = "GeneratedJsonAdapter(CertificateInfoDataModel)"

    override fun fromJson(reader: JsonReader): CertificateInfoDataModel {
        reader.beginObject()
        var certType: String? = null
        var version: String? = null
        var serialNumber: Long? = null
        var startDate: String? = null
        var expiry: String? = null
        var issueName: String? = null
        var subjectName: String? = null
        var statusMessage: String? = null

        while (reader.hasNext()) {
            // An unknown key gives -1 and leaves the name unread, so both name and value are
            // skipped; a key that appears twice keeps its last value, because each branch
            // overwrites its local.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // The String adapter passes a JSON null through as null, so it is turned into an
                // error here rather than stored.
                0 -> certType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("certType", "certType", reader)
                1 -> version = nullableStringAdapter.fromJson(reader)
                2 -> serialNumber = nullableLongAdapter.fromJson(reader)
                3 -> startDate = nullableStringAdapter.fromJson(reader)
                4 -> expiry = nullableStringAdapter.fromJson(reader)
                5 -> issueName = nullableStringAdapter.fromJson(reader)
                6 -> subjectName = nullableStringAdapter.fromJson(reader)
                7 -> statusMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusMessage", "statusMessage", reader)
            }
        }
        reader.endObject()

        // Absent required keys fail only after the whole object is read; for example,
        // {"certType":"X","SN":5} sets serialNumber to 5 but then throws for statusMessage.
        return CertificateInfoDataModel(
            certType = certType ?: throw Util.missingProperty("certType", "certType", reader),
            version = version,
            serialNumber = serialNumber,
            startDate = startDate,
            expiry = expiry,
            issueName = issueName,
            subjectName = subjectName,
            statusMessage = statusMessage ?: throw Util.missingProperty("statusMessage", "statusMessage", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CertificateInfoDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("certType")
        stringAdapter.toJson(writer, value.certType)
        writer.name("Version")
        nullableStringAdapter.toJson(writer, value.version)
        writer.name("SN")
        nullableLongAdapter.toJson(writer, value.serialNumber)
        writer.name("startDate")
        nullableStringAdapter.toJson(writer, value.startDate)
        writer.name("expiry")
        nullableStringAdapter.toJson(writer, value.expiry)
        writer.name("issueName")
        nullableStringAdapter.toJson(writer, value.issueName)
        writer.name("SubjectName")
        nullableStringAdapter.toJson(writer, value.subjectName)
        writer.name("statusMessage")
        stringAdapter.toJson(writer, value.statusMessage)
        writer.endObject()
    }
}
