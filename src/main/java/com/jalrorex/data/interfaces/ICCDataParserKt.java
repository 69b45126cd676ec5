package com.jalrorex.data.interfaces;

import org.jetbrains.annotations.NotNull;

/**
 * Contains basic ICC tags.
 */
public final class ICCDataParserKt {
    /**
     * EMV tag identifiers written as uppercase hex strings; they must match the key format that
     * ICCDataParser returns.
     */
    @NotNull
    public static final String TRANSACTION_TYPE_TAG = "9C";

    @NotNull
    public static final String TRANSACTION_CURRENCY_CODE_TAG = "5F2A";

    @NotNull
    public static final String TERMINAL_COUNTRY_CODE_TAG = "9F1A";

    @NotNull
    public static final String APPLICATION_ID_TAG = "4F";

    @NotNull
    public static final String APPLICATION_LABEL_TAG = "50";

    @NotNull
    public static final String TRANSACTION_DATE_TAG = "9A";

    @NotNull
    public static final String TRANSACTION_TIME_TAG = "9F21";

    @NotNull
    public static final String TERMINAL_VERIFICATION_RESULT_TAG = "95";

    @NotNull
    public static final String CARDHOLDER_NAME_TAG = "5F20";

    @NotNull
    public static final String EXPIRY_DATE_TAG = "5F24";

    /**
     * Two-byte tags begin with 9F or 5F, and single-byte tags are two hex characters long.
     */
    @NotNull
    public static final String APPLICATION_TRANSACTION_COUNTER_TAG = "9F36";

    @NotNull
    public static final String TERMINAL_CAPABILITY_TAG = "9F33";

    @NotNull
    public static final String AUTHORIZED_AMOUNT_TAG = "9F02";

    @NotNull
    public static final String TERMINAL_TYPE_TAG = "9F35";

    @NotNull
    public static final String CARDHOLDER_VERIFICATION_METHOD_TAG = "9F34";
}
