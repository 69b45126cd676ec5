/*
 * Wraps the certificate list that each response must carry.
 */
package com.jalrorex.data.cardreader.d135

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CertificateResponseDataModel(
    val certList: List<CertificateInfoDataModel>,
)
