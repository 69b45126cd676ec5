package com.jalrorex.domain.common

/**
 * EMV tags
 */
enum class EmvTag(vararg tags: Byte) : TlvTag {
    /**
     * Amount, Authorized (Numeric) |9F02|
     */
    AMOUNT_AUTHORIZED(0x9F.toByte(), 0x02),

    /**
     * Amount, Other (Numeric) |9F03|
     */
    AMOUNT_OTHER(0x9F.toByte(), 0x03),

    /**
     * Application Cryptogram (Cryptogram) |9F26|
     */
    APPLICATION_CRYPTOGRAM(0x9F.toByte(), 0x26),

    /**
     * Application Expiration Date (Numeric) |5F24|
     */
    APPLICATION_EXPIRATION_DATE(0x5F, 0x24),

    /**
     * Application Identifier (AID) - terminal (AID) |9F06|
     */
    APPLICATION_IDENTIFIER(0x9F.toByte(), 0x06),

    /**
     * Application Interchange Profile (AIP) |82|
     */
    APPLICATION_INTERCHANGE_PROFILE(0x82.toByte()),

    /**
     * Application Primary Account Number (PAN) Sequence Number (Numeric) |5F34|
     */
    APPLICATION_PAN_SEQUENCE_NUMBER(0x5F, 0x34),

    /**
     * Application Transaction Counter (ATC) |9F36|
     */
    APPLICATION_TRANSACTION_COUNTER(0x9F.toByte(), 0x36),

    /**
     * Application Usage Control (Binary) |9F07|
     */
    APPLICATION_USAGE_CONTROL(0x9F.toByte(), 0x07),

    /**
     * Application Version Number: Payment System Application Specification |9F09|
     */
    APPLICATION_VERSION_NUMBER(0x9F.toByte(), 0x09),

    /**
     * Authorization Response Code (ARC) |8A|
     */
    AUTHORIZATION_RESPONSE_CODE(0x8A.toByte()),

    /**
     * Cardholder Name (Text) |5F20|
     */
    CARDHOLDER_NAME(0x5F, 0x20),

    /**
     * Cardholder Verification Method (CVM) Results |9F34|
     */
    CARDHOLDER_VERIFICATION_METHOD_RESULTS(0x9F.toByte(), 0x34),

    /**
     * Cryptogram Information Data (CID) |9F27|
     */
    CRYPTOGRAM_INFORMATION_DATA(0x9F.toByte(), 0x27),

    /**
     * Customer Exclusive Data (CED) |9F7C|
     */
    CUSTOMER_EXCLUSIVE_DATA(0x9F.toByte(), 0x7C),

    /**
     * Dedicated File (DF) Name |84|
     */
    DEDICATED_FILE_NAME(0x84.toByte()),

    /**
     * Form Factor Indicator (FFI) |9F6E|
     */
    FORM_FACTOR_INDICATOR(0x9F.toByte(), 0x6E),

    /**
     * Interface Device Serial Number (IFDSN) |9F1E|
     */
    INTERFACE_DEVICE_SERIAL_NUMBER(0x9F.toByte(), 0x1E),

    /**
     * POS Entry Mode (POSEM) |9F39|
     */
    POS_ENTRY_MODE(0x9F.toByte(), 0x39),

    /**
     * Secondary PIN Block |C0|
     */
    SECONDARY_PIN_BLOCK(0xC0.toByte()),

    /**
     * Terminal Capabilities |9F33|
     */
    TERMINAL_CAPABILITIES(0x9F.toByte(), 0x33),

    /**
     * Terminal Country Code (Numeric) |9F1A|
     */
    TERMINAL_COUNTRY_CODE(0x9F.toByte(), 0x1A),

    /**
     * Terminal Type |9F35|
     */
    TERMINAL_TYPE(0x9F.toByte(), 0x35),

    /**
     * Terminal Verification Results (TVR) |95|
     */
    TERMINAL_VERIFICATION_RESULTS(0x95.toByte()),

    /**
     * Transaction Category Code |9F53|
     */
    TRANSACTION_CATEGORY_CODE(0x9F.toByte(), 0x53),

    /**
     * Transaction Currency Code (Numeric) |5F2A|
     */
    TRANSACTION_CURRENCY_CODE(0x5F, 0x2A),

    /**
     * Transaction Date |9A|
     */
    TRANSACTION_DATE(0x9A.toByte()),

    /**
     * Transaction Sequence Counter |9F41|
     */
    TRANSACTION_SEQUENCE_COUNTER(0x9F.toByte(), 0x41),

    /**
     * Transaction Time |9F21|
     */
    TRANSACTION_TIME(0x9F.toByte(), 0x21),

    /**
     * Transaction Type |9C|
     */
    TRANSACTION_TYPE(0x9C.toByte()),

    /**
     * Unpredictable Number |9F37|
     */
    UNPREDICTABLE_NUMBER(0x9F.toByte(), 0x37),

    /**
     * Application Label (Text)|50|
     */
    APPLICATION_LABEL(0x50),

    /**
     * Application preferred name (Text) |9F12|
     */
    APPLICATION_PREFERRED_NAME(0x9F.toByte(), 0x12),

    /**
     * Transaction Status Info (TSI) |9B|
     */
    TRANSACTION_STATUS_INFO(0x9B.toByte()),

    /**
     * Payment Account Reference (PAR) |9F24|
     */
    PAYMENT_ACCOUNT_REFERENCE(0x9F.toByte(), 0x24),

    /**
     * Issuer application data (IAD) |9F10|
     */
    ISSUER_APPLICATION_DATA(0x9F.toByte(), 0x10);

    /**
     * Bytes are kept in the order given, so a two-byte tag such as 9F02 is stored as 0x9F then
     * 0x02. Values above 0x7F, such as 0x9F or 0x82, need toByte() because they exceed Kotlin's
     * signed Byte range; 0x5F and 0x50 fit without it. tagString formats each byte as two
     * uppercase hex digits with no separator, so AMOUNT_AUTHORIZED gives "9F02" and
     * APPLICATION_INTERCHANGE_PROFILE gives "82".
     */
    override val tag: ByteArray = tags

    /**
     * Hex string representation of this tag
     */
    override val tagString: String = tag.joinToString("") { String.format("%02X", it) }
}
