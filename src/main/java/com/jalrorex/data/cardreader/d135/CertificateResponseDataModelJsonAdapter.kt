/*
 * Reads and writes CertificateResponseDataModel as an object with one required certList key. The
 * list is delegated to the adapter Moshi resolves for List<CertificateInfoDataModel>, which reads
 * each element as a CertificateInfoDataModel, so one malformed entry makes the whole response
 * fail. Any other key in the object is skipped together with its value.
 */
package com.jalrorex.data.cardreader.d135

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CertificateResponseDataModelJsonAdapter(moshi: Moshi) : JsonAdapter<CertificateResponseDataModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("certList")
    /**
     * The parameterised List type carries the element type to Moshi, so entries become
     * CertificateInfoDataModel objects rather than generic maps.
     */
    private val certListAdapter: JsonAdapter<List<CertificateInfoDataModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, CertificateInfoDataModel::class.java),
        emptySet(),
        "certList",
    )

    override fun toString(): String = "GeneratedJsonAdapter(CertificateResponseDataModel)"

    override fun fromJson(reader: JsonReader): CertificateResponseDataModel {
        reader.beginObject()
        var certList: List<CertificateInfoDataModel>? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> certList = certListAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("certList", "certList", reader)
            }
        }
        reader.endObject()

        // An empty array passes and gives an empty list; only a missing key or an explicit null
        // fails.
        return CertificateResponseDataModel(certList = certList ?: throw Util.missingProperty("certList", "certList", reader))
    }

    override fun toJson(writer: JsonWriter, value: CertificateResponseDataModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("certList")
        certListAdapter.toJson(writer, value.certList)
        writer.endObject()
    }
}
