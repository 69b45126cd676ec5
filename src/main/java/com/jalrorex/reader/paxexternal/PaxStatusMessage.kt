/*
 * Carries one status string; Moshi serializes it through a generated adapter.
 */
package com.jalrorex.reader.paxexternal

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaxStatusMessage(val statusMessage: String)
