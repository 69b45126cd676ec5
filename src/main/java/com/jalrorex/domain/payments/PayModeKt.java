package com.jalrorex.domain.payments;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps text to a pay mode only on an exact match that ignores case; "credit card" maps to UNKNOWN.
 */
public final class PayModeKt {
    @NotNull
    public static final PayMode toPayMode(@Nullable String $this$toPayMode) {
        // Null and unmatched text both map to UNKNOWN.
        if ($this$toPayMode == null) return PayMode.UNKNOWN;

        if (StringsKt.equals($this$toPayMode, "CREDIT", true)) {
            return PayMode.CREDIT;
        } else if (StringsKt.equals($this$toPayMode, "DEBIT", true)) {
            return PayMode.DEBIT;
        } else if (StringsKt.equals($this$toPayMode, "EBT", true)) {
            return PayMode.EBT;
        } else if (StringsKt.equals($this$toPayMode, "GIFTCARD", true)) {
            return PayMode.GIFTCARD;
        }else if(StringsKt.equals($this$toPayMode, "CASH", true)){
            return PayMode.CASH;
        }
        return PayMode.UNKNOWN;
    }
}
