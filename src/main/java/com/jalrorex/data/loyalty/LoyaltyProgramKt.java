package com.jalrorex.data.loyalty;

public final class LoyaltyProgramKt {
    private static final int delayMillis = 500;
    /**
     * Status codes for the discount-code check: 201 counts as success and 204 counts as an error,
     * even though both are 2xx.
     */
    public static final int LOYALTY_DISCOUNT_VERIFICATION_SUCCESS = 201;
    public static final int LOYALTY_DISCOUNT_VERIFICATION_ERROR = 204;
}
