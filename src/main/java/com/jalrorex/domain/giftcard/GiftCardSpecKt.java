package com.jalrorex.domain.giftcard;

public final class GiftCardSpecKt {
    /**
     * Fixed lower bound on card number length, used by the check in GiftCardSpec.
     */
    public static final int MIN_GC_NUMBER_LENGTH = 15;
}
