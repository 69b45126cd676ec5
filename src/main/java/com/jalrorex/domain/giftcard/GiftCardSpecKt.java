package com.jalrorex.domain.giftcard;

public final class GiftCardSpecKt {
    /**
     * Fixed lower bound on card number length; the check in GiftCardSpec repeats it as a literal.
     */
    public static final int MIN_GC_NUMBER_LENGTH = 15;
}
