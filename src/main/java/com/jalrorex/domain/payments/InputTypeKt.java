package com.jalrorex.domain.payments;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps free text to an entry method by case-insensitive substring match, and the order of the
 * tests decides ties.
 */
public final class InputTypeKt {
    @NotNull
    public static final InputType toInputType(@Nullable String $this$toInputType) {
        if ($this$toInputType == null) return InputType.OTHER;

        // KEYED is tested first, so "KEYED_EMV" maps to KEYED.
        if (StringsKt.contains($this$toInputType, "KEYED", true)) {
            return InputType.KEYED;
        } else if (StringsKt.contains($this$toInputType, "SWIPE", true) ||
                StringsKt.contains($this$toInputType, "MAGSWIPE", true)) {
            return InputType.SWIPED;
        } else if (StringsKt.contains($this$toInputType, "CONTACTLESS_EMV", true)) {
            return InputType.CONTACTLESS_EMV;
        }else if(StringsKt.contains($this$toInputType, "CONTACTLESS", true) ||
                StringsKt.contains($this$toInputType, "NFC", true) ||
                StringsKt.contains($this$toInputType, "CONTACTLESS_MSD", true)){
            return InputType.CONTACTLESS;
        } else if (StringsKt.contains($this$toInputType, "CHIP", true) ||
                        StringsKt.contains($this$toInputType, "EMV", true)) {
            return InputType.EMV;
        } else if (StringsKt.contains($this$toInputType, "BARCODE", true)) {
            return InputType.BARCODE;
        } else if (StringsKt.contains($this$toInputType, "ATTP", true)) {
            return InputType.APPLE_TAP_TO_PAY;
        }

        return InputType.OTHER;
    }
}
