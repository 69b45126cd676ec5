/*
 * Carries a product flash PDF as one string field, whose JSON adapter Moshi generates.
 */
package com.jalrorex.domain.reports

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportsProductFlashPdfFile(
    val data: String
)
