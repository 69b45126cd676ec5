/*
 * Holds the settings for one card-detection request, with defaults for contactless, magnetic and
 * amount.
 */
package com.jalrorex.reader.model

data class CardDetectRequest(
    val contactEMVFlag: String,
    val requestEdcType: EDCType,
    val requestEmvKernelConfigSelection: String,
    val requestKeySlot: String?,
    val contactlessFlag: String = "1",
    val magneticFlag: String = "1",
    val defaultAmount: String = "100",
) {
    enum class EDCType {
        Debit,
        Credit,
        Ebt,
    }

    /**
     * Declared in the body, so equals, copy and toString ignore it.
     */
    val zeroAmount: String = "000"
}
