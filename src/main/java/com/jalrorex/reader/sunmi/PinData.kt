package com.jalrorex.reader.sunmi

/**
 * Class used to return the PIN block and KSN acquired from the Sunmi reader.
 */
data class PinData(
    val pinBlock: String,
    val ksn: String,
)
