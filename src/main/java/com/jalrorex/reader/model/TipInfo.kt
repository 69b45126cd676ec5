/*
 * Holds the tip settings that TipInfoJsonAdapter reads and writes as JSON; any key missing from
 * the JSON falls back to the default declared here.
 */
package com.jalrorex.reader.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TipInfo(
  val type: String = "pa://tips",
  val tipPct1: Int? = null,
  val tipPct2: Int? = null,
  val tipPct3: Int? = null,
  val tipAmt1: Long = 0,
  val tipAmt2: Long = 0,
  val tipAmt3: Long = 0,
  val amount: Long = 0,
  val title: String? = null,
  val amountTitle: String? = null,
  val otherText: String? = null,
  val noTipText: String? = null,
)
