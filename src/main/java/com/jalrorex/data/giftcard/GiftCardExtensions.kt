/*
 * Converts between a bracketed, comma-separated amount string and a list of Money, so that amounts
 * can be stored as one string.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import java.math.BigDecimal

fun String?.toMoneyList(): List<Money> {
    val list = mutableListOf<Money>()
    // Null or blank gives an empty list; an unparsable entry is logged and skipped, so "[1.50,x]"
    // yields one Money.
    if (!this.isNullOrBlank()) {
        val content = this.replace("[", "").replace("]", "").split(",")
        content.filter { it.isNotEmpty() }.forEach {
            try {
                list.add(Money(BigDecimal(it)))
            } catch (e: Exception) {
                NABLog.e("Unable to parse setting amount $it")
            }
        }
    }
    return list
}

fun List<Money>?.toMoneyListString(): String {
    // An empty list gives "" rather than "[]", and toMoneyList also reads that as empty.
    if (this.isNullOrEmpty()) {
        return ""
    }
    return "[${this.joinToString(",") { it.toPlainString() }}]"
}
