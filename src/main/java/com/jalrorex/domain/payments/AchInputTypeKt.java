package com.jalrorex.domain.payments;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps free text to an ACH type by case-insensitive substring match.
 */
public final class AchInputTypeKt {
    @NotNull
    public static final AchInputType toAchInputType(@Nullable String $this$toAchInputType) {
        // Null maps to OTHER, the same as unmatched text.
        if ($this$toAchInputType == null) return AchInputType.OTHER;

        // The longer names must be tested before CHECKING and SAVINGS, because "Business Checking"
        // also contains "checking" and would map to CHECKING if that test came first.
        if (StringsKt.contains($this$toAchInputType, AchInputType.BUSINESS_CHECKING.getDisplayName(), true)) {
            return AchInputType.BUSINESS_CHECKING;
        } else if (StringsKt.contains($this$toAchInputType, AchInputType.PERSONAL_CHECKING.getDisplayName(), true)) {
            return AchInputType.PERSONAL_CHECKING;
        } else if (StringsKt.contains($this$toAchInputType, AchInputType.BUSINESS_SAVINGS.getDisplayName(), true)) {
            return AchInputType.BUSINESS_SAVINGS;
        } else if (StringsKt.contains($this$toAchInputType, AchInputType.PERSONAL_SAVINGS.getDisplayName(), true)) {
            return AchInputType.PERSONAL_SAVINGS;
        } else if (StringsKt.contains($this$toAchInputType, AchInputType.CHECKING.getDisplayName(), true)) {
            return AchInputType.CHECKING;
        } else if (StringsKt.contains($this$toAchInputType, AchInputType.SAVINGS.getDisplayName(), true)) {
            return AchInputType.SAVINGS;
        }

        return AchInputType.OTHER;
    }
}
