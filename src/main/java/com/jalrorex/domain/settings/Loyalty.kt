/*
 * Unlike the other settings classes, Loyalty requires every field, with no defaults, and enabled
 * cannot be null.
 */
package com.jalrorex.domain.settings

data class Loyalty(
    val enabled: Boolean,
    val minimumToSpend: String?,
    val programName: String?,
    val pointsName: String?
)
