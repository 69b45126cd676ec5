package com.jalrorex.domain.common

/**
 * The brand the app ships under; [abbreviation] opens the app-source string sent to the backend.
 */
enum class Brand(val abbreviation: String) {
    /**
     * The abbreviation, not the constant name, is what goes into the app-source string.
     */
    PAYANYWHERE("PA"),
}
