/*
 * Defines an exception whose only state is a reason enum, and whose message text is looked up from
 * that reason in the companion object when the exception is created.
 */
package com.jalrorex.api

/**
 * Every failure kind shares this one type, so callers tell them apart by reason, and as a data
 * class two instances with the same reason are equal and share a hash code.
 */
data class NabException(val reason: ExceptionReason) : Exception() {
    /**
     * Computed once from reason at construction and never changes afterwards.
     */
    override val message = convertReasonToString(reason)

    /**
     * Each constant maps to its text in convertReasonToString, and a constant added without a
     * branch there gets the else result.
     */
    enum class ExceptionReason {
        CHARGE_AMOUNT_NULL,
        PROCESS_AMOUNT_MUST_BE_GREATER_THAN_ZERO,
        CART_REQUIRED_FOR_PROCESS,
        INVALID_CREDIT_CARD_NUMBER,
        INSUFFICIENT_AMOUNT_FOR_CART,
        INVALID_ZIP_CODE,
        INVALID_SECURITY_CODE,
        TRANSACTION_TYPE_REQUIRED_FOR_FILTER,
        INVALID_BILLING_STREET_NUMBER,
        AUTHORIZATION_CODE_REQUIRED,
        REFUND_AMOUNT_INVALID,
        NO_CURRENT_USER_EXCEPTION,
        AUTHORIZATION_CODE_LESS_THAN_6_CHAR,
        INVALID_EXP_DATE,
        INSUFFICIENT_CASH_TENDERED,
        CHARGE_TOTAL_EXCEEDS_AMOUNT_TOTAL,
        NO_CURRENT_MERCHANT_EXCEPTION,
        TRANSACTION_LIMIT_EXCEEDED,
        IMAGE_RETRIEVAL_FAILURE
    }

    companion object {
        /**
         * Used by Java serialization, and as a private const in the companion it compiles to a
         * static field of the outer class.
         */
        private const val serialVersionUID: Long = 4697744396685923705L

        private fun convertReasonToString(reason: ExceptionReason): String {
            // Not every constant has a branch here: INSUFFICIENT_CASH_TENDERED and
            // TRANSACTION_LIMIT_EXCEEDED reach else, so
            // NabException(ExceptionReason.TRANSACTION_LIMIT_EXCEEDED).message is empty.
            return when (reason) {
                ExceptionReason.CART_REQUIRED_FOR_PROCESS -> "This process() call requires a cart to complete."
                ExceptionReason.INSUFFICIENT_AMOUNT_FOR_CART -> "The amount given is not enough to process the cart."
                ExceptionReason.CHARGE_AMOUNT_NULL -> "null money"
                ExceptionReason.PROCESS_AMOUNT_MUST_BE_GREATER_THAN_ZERO -> "The amount processed must be greater than zero"
                ExceptionReason.INVALID_CREDIT_CARD_NUMBER -> "The credit card account number is incorrectly formatted, or doesn't pass the Luhn algorithm."
                ExceptionReason.INVALID_ZIP_CODE -> "The zip code is incorrectly formatted"
                ExceptionReason.INVALID_BILLING_STREET_NUMBER -> "The billing street number is incorrectly formatted.  This is only the street number, not the street."
                ExceptionReason.INVALID_SECURITY_CODE -> "The credit card CVV2 number is incorrectly formatted."
                ExceptionReason.TRANSACTION_TYPE_REQUIRED_FOR_FILTER -> "A filter requires a correct transaction type to be created."
                ExceptionReason.AUTHORIZATION_CODE_REQUIRED -> "An authorization code is required for a force transaction."
                ExceptionReason.REFUND_AMOUNT_INVALID -> "Refund amount must be greater than 0 and less than the refundable amount."
                ExceptionReason.NO_CURRENT_USER_EXCEPTION -> "There was an error getting the current user.  Please try again."
                ExceptionReason.AUTHORIZATION_CODE_LESS_THAN_6_CHAR -> "An authorization code must be 6 Characters in length."
                ExceptionReason.INVALID_EXP_DATE -> "Please check the Expiration Date. It is invalid."
                ExceptionReason.CHARGE_TOTAL_EXCEEDS_AMOUNT_TOTAL -> "The charged amount is greater than the total due."
                ExceptionReason.NO_CURRENT_MERCHANT_EXCEPTION -> "The merchant account the user attempted to login with is null"
                ExceptionReason.IMAGE_RETRIEVAL_FAILURE -> "Something went wrong while retrieving image"
                else -> ""
            }
        }
    }
}
