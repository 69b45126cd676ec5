package com.jalrorex.core.string

/** Returns null if current string is null or blank. */
fun String?.takeIfNotBlank(): String? {
    // Whitespace-only strings such as "  " count as blank and give null.
    if (this == null || isBlank()) {
        return null
    }
    // Any other string is returned as it is, without trimming.
    return this
}
