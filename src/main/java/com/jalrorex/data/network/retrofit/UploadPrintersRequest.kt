/*
 * Request body holding a list of PrinterInfo, written under the JSON key printers.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadPrintersRequest(
    val printers: List<PrinterInfo>,
)
