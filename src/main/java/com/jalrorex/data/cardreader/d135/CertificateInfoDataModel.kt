/*
 * Holds one certificate entry read by Moshi, where certType and statusMessage must be present and
 * non-null, while the other six fields may be null.
 */
package com.jalrorex.data.cardreader.d135

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CertificateInfoDataModel(
    val certType: String,
    @Json(name = "Version") val version: String?,
    @Json(name = "SN") val serialNumber: Long?,
    val startDate: String?,
    val expiry: String?,
    val issueName: String?,
    @Json(name = "SubjectName") val subjectName: String?,
    val statusMessage: String,
)
