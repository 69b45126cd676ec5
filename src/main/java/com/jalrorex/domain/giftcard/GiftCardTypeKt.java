package com.jalrorex.domain.giftcard;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GiftCardTypeKt {
    /**
     * These constants mirror the enum arguments but are not read here.
     */
    private static final int noneCardLength = 0;
    private static final int factor4CardLength = 19;
    private static final int tccCardLength = 17;
    private static final int svsCardLength = 20;
    private static final int pinMinLength = 4;
    private static final int pinMaxLength = 6;

    @NotNull
    public static final GiftCardType toGiftCardType(@Nullable String str) {
        return str == null ? GiftCardType.NONE : StringsKt.equals(str, "factor4", true) ? GiftCardType.FACTOR4 : StringsKt.equals(str, "tcc", true) ? GiftCardType.TCC : StringsKt.equals(str, "svs", true) ? GiftCardType.SVS : GiftCardType.NONE;
    }
}
