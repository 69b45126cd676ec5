/*
 * Immutable holder of a merchant's name, address and contact fields, plus an optional logo given
 * as a file path or as bytes.
 */
package com.jalrorex.api

data class ReceiptInfo(
    val merchantLogoFilePath: String? = null,
    val merchantName: String = "",
    val address1: String = "",
    val city: String = "",
    val state: String = "",
    val zipCode: String = "",
    val phone: String = "",
    val website: String = "",
    val email: String = "",
    val merchantLogoByteArray: ByteArray? = null
)
