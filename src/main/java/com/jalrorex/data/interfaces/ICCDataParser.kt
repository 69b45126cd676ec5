package com.jalrorex.data.interfaces

/**
 * Simple parser allowing to parse icc data into a [Map] and get the certain values.
 */
interface ICCDataParser {
    /**
     * Parses ICC data and returns a [Map] containing the data. Data structure is TAG: VALUE
     */
    fun parseICCDataAndGetMap(iccData: String?): Map<String, String>
}

// Basic ICC tags. EMV tag identifiers written as uppercase hex strings; they must match the key
// format that ICCDataParser returns. Two-byte tags begin with 9F or 5F, and single-byte tags are
// two hex characters long.
const val TRANSACTION_TYPE_TAG = "9C"
/**
 * 9F and 5F have their low five bits all set (0x1F), which in BER-TLV means the tag continues into
 * a second byte. 9C, 4F, 50, 95 and 9A do not, so they are one byte long.
 */
const val TRANSACTION_CURRENCY_CODE_TAG = "5F2A"
const val TERMINAL_COUNTRY_CODE_TAG = "9F1A"
const val APPLICATION_ID_TAG = "4F"
const val APPLICATION_LABEL_TAG = "50"
const val TRANSACTION_DATE_TAG = "9A"
const val TRANSACTION_TIME_TAG = "9F21"
const val TERMINAL_VERIFICATION_RESULT_TAG = "95"
const val CARDHOLDER_NAME_TAG = "5F20"
const val EXPIRY_DATE_TAG = "5F24"
const val APPLICATION_TRANSACTION_COUNTER_TAG = "9F36"
const val TERMINAL_CAPABILITY_TAG = "9F33"
const val AUTHORIZED_AMOUNT_TAG = "9F02"
const val TERMINAL_TYPE_TAG = "9F35"
const val CARDHOLDER_VERIFICATION_METHOD_TAG = "9F34"
