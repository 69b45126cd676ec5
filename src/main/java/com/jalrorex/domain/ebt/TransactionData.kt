/*
 * Bundles required strings describing the app and card reader behind a transaction.
 */
package com.jalrorex.domain.ebt

data class TransactionData(
    val appName: String,
    val appVersion: String,
    val appSource: String,
    val transmissionType: String,
    val readerBrand: String,
    val swiperSerial: String,
)
