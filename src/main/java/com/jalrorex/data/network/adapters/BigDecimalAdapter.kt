package com.jalrorex.data.network.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.math.BigDecimal

/**
 * Moshi Adapter that Moshi uses when it sees a BigDecimal field
 * Serializes the value into a standard value
 * Ex: 0.05 => "0.05"
 * Deserializes the value into a standard value
 * Ex: "0.05" => 0.05
 */
class BigDecimalAdapter {
    @ToJson
    fun toJson(value: BigDecimal): String = value.toPlainString()

    @FromJson
    fun fromJson(value: String): BigDecimal {
        // An empty string reads as zero rather than failing in the BigDecimal constructor.
        if (value.isEmpty()) return BigDecimal.ZERO
        return BigDecimal(value)
    }

    /**
     * Only fields annotated with TaxPercent use this pair; a fraction is sent as a percent, e.g.
     * 0.05 => "5.00".
     */
    @ToJson
    fun toTaxPercentJson(@TaxPercent value: BigDecimal): String = value.multiply(BigDecimal(100)).toPlainString()

    @TaxPercent
    @FromJson
    fun fromTaxPercentJson(value: String): BigDecimal {
        if (value.isEmpty()) return BigDecimal.ZERO
        // Divides with no MathContext, so a quotient that does not terminate would throw; dividing
        // by 100 always terminates, e.g. "7.5" => 0.075.
        return BigDecimal(value).divide(BigDecimal(100))
    }
}
