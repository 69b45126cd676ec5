/*
 * Immutable value for one card swipe's track 2 and reader fields; cardholder name and ICC data may
 * be null.
 */
package com.jalrorex.domain.common

data class SwipeData(
    val track2Data: String,
    val readerKsn: String,
    val readerSerialNumber: String,
    val reader: String,
    val nameOnCard: String?,
    val iccData: String?
)
