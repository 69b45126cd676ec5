/*
 * Holds one printer's brand, connection type and status, read from printer_-prefixed JSON keys
 * through a generated Moshi adapter.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrinterStatusDataModel(
  @Json(name = "printer_brand")
  val brand: String,
  @Json(name = "printer_connection_type")
  val connectionType: String,
  @Json(name = "printer_status")
  val status: String
)
