package com.jalrorex.domain.ext

import com.jalrorex.domain.common.Money

import java.io.IOException

/**
 * Masks all but the last two characters; a blank string yields "" rather than a masked prefix. For
 * "5551234567" the result is "+1-xxx-xx67".
 */
fun String.formatToHiddenPhoneNumber(): String {
    this.let { if (it.isNotBlank()) return "+1-xxx-xx${it.takeLast(2)}" }
    return ""
}

/**
 * This method uses the isNullOrEmptyValue function to check if the string is "Not" in Null or
 * empty
 * or Not the string "null"
 *
 * @param str input string to be validated
 * @return returns true if string is not empty, else false
 */
fun isNotNullAndNotEmpty(str: String?): Boolean =
    !isNullOrEmptyValue(str)

/**
 * This method checks if a string is null or empty
 *
 * @param str input string to be validated
 * @return returns true if string is null or "" or "null" else false
 */
fun isNullOrEmptyValue(str: String?): Boolean =
    str == null || str == "null" || str.isEmpty()

/** The receiver form of [isNotNullAndNotEmpty], as most callers write it. */
@JvmName("isNotNullAndNotEmptyValue")
fun String?.isNotNullAndNotEmpty(): Boolean = isNotNullAndNotEmpty(this)

/** The receiver form of [isNullOrEmptyValue], as most callers write it. */
@JvmName("isNullOrEmptyValueOf")
fun String?.isNullOrEmptyValue(): Boolean = isNullOrEmptyValue(this)

/**
 * An empty string returns true because the loop never runs, and a sign or decimal point makes it
 * false.
 */
fun isNumeric(str: String?): Boolean {
    if (str == null) {
        return false
    }
    for (i in 0 until str.length) {
        val c = str[i]
        if (!Character.isDigit(c)) {
            return false
        }
    }
    return true
}

/**
 * This method removes every character that is not a letter or a digit
 *
 * @param input input string to be validated
 * @return returns string of alpha numeric characters only, or the input itself when it is
 * null, empty or "null".
 */
@Throws(IOException::class)
fun toAlphaNumeric(input: String?): String? {
    // Null, "", and "null" are passed back unchanged, so the result is null only when the input is
    // null.
    val str =
        if (isNullOrEmptyValue(input)) {
            input
        } else {
            val sb = StringBuilder()

            for (c in input!!) {
                if (Character.isDigit(c) || Character.isLetter(c)) {
                    sb.append(c)
                }
            }
            sb.toString()
        }
    return str
}

/**
 * A null receiver is handed straight to Money.
 */
fun String?.toMoney(): Money {
    return Money(this)
}
