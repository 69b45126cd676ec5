/*
 * Pairs the refund and void figures, which share one shape.
 */
package com.jalrorex.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailsReportReversal(
    val refunds: DetailsRefundsOrVoids,
    val voids: DetailsRefundsOrVoids
)
