/*
 * Formats strings for display: US phone formatting, masked phones and emails, proper case, and a
 * two-letter abbreviation.
 */
package com.jalrorex.util

import android.telephony.PhoneNumberUtils
import java.util.Locale

//region String Ext
public fun String.toFormattedPhone(): String =
    PhoneNumberUtils.formatNumber(this, Locale.US.country) ?: this

public fun String.toObfuscatedPhone(): String {
    // Only strings longer than four characters are masked. For example, "5551234567" becomes
    // "(xxx) xxx-4567".
    if (this.length > 4)
        return "(xxx) xxx-${this.takeLast(4)}"

    return this
}

public fun String.toObfuscatedEmail(): String {
    val atIndex = this.indexOf("@")
    if (atIndex != -1) {
        val prefix = this.take(
            if (atIndex > 2) 2
            else 1
        )

        val suffix = this.substring(atIndex)

        return "${prefix}****${suffix}"
    }

    return this
}

public fun String.toProperCase(): String =
    this.split(" ").joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }

public fun String.toAbbrev(): String {
    if (this.isEmpty()) return ""
    val full = this.replace(" ", "").uppercase()
    // "joe smith" becomes "JOESMITH" and then "Jo", while "ab" stays "AB".
    return if (full.length > 2)
        full[0] + full[1].lowercase()
    else
        full
}
//endregion
