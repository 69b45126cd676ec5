/*
 * Maps free text to an AchInputType by a case-insensitive substring search over the display names;
 * null or no hit gives OTHER.
 */
@file:JvmName("AchInputTypeKt")

package com.jalrorex.domain.payments

fun String?.toAchInputType(): AchInputType {
    if (this == null) return AchInputType.OTHER

    // The first display name contained in the text wins, so a text holding two of them maps to
    // whichever is tested earlier.
    return if (contains(AchInputType.BUSINESS_CHECKING.displayName, true)) {
        AchInputType.BUSINESS_CHECKING
    } else if (contains(AchInputType.PERSONAL_CHECKING.displayName, true)) {
        AchInputType.PERSONAL_CHECKING
    } else if (contains(AchInputType.BUSINESS_SAVINGS.displayName, true)) {
        AchInputType.BUSINESS_SAVINGS
    } else if (contains(AchInputType.PERSONAL_SAVINGS.displayName, true)) {
        AchInputType.PERSONAL_SAVINGS
    } else if (contains(AchInputType.CHECKING.displayName, true)) {
        AchInputType.CHECKING
    } else if (contains(AchInputType.SAVINGS.displayName, true)) {
        AchInputType.SAVINGS
    } else {
        AchInputType.OTHER
    }
}
