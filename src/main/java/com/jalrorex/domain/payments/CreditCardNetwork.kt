/*
 * Turns a card network string, either a short code such as "MC" or a full name such as
 * "MasterCard", into a CreditCardNetwork value. Each branch compares the whole string, so a string
 * with extra spaces or a partial name falls through to OTHER.
 */
package com.jalrorex.domain.payments

/**
 * Maps a card network name or code to the [CreditCardNetwork] enum,
 * falling back to [CreditCardNetwork.OTHER].
 */
fun String.toCreditCardNetwork(): CreditCardNetwork =
    when {
        // The branches accept disjoint strings, so their order does not change the result; "amex",
        // "AX" and "American Express" all give AMEX.
        this.equals("AX", ignoreCase = true) || this.equals("AMEX", ignoreCase = true) || this.equals(
            "American Express",
            ignoreCase = true
        ) -> CreditCardNetwork.AMEX

        this.equals("CITI", ignoreCase = true) || this.equals(
            "Citi Private Label",
            ignoreCase = true
        ) -> CreditCardNetwork.CITI

        // The apostrophe is part of the match, so "Diners Club" without it returns OTHER.
        this.equals("DC", ignoreCase = true) || this.equals(
            "Diner's Club",
            ignoreCase = true
        ) -> CreditCardNetwork.DINERS_CLUB

        this.equals("PayPal", ignoreCase = true) -> CreditCardNetwork.PAYPAL
        this.equals("JC", ignoreCase = true) || this.equals(
            "Japan Credit Bureau",
            ignoreCase = true
        ) -> CreditCardNetwork.JCB

        this.equals("MC", ignoreCase = true) || this.equals(
            "MasterCard",
            ignoreCase = true
        ) -> CreditCardNetwork.MASTERCARD

        this.equals("VI", ignoreCase = true) || this.equals(
            "Visa",
            ignoreCase = true
        ) -> CreditCardNetwork.VISA

        this.equals("DB", ignoreCase = true) || this.equals(
            "Debit Card",
            ignoreCase = true
        ) || this.equals("Debit", ignoreCase = true) -> CreditCardNetwork.DEBIT
        // "EB" matches in any case, but the "EBT" check has no ignoreCase, so "EBT" maps to EBT
        // while "ebt" returns OTHER.
        this.equals("EB", ignoreCase = true) || this.equals("EBT") -> CreditCardNetwork.EBT
        this.equals("gc", ignoreCase = true) || this.equals(
            "Gift Card",
            ignoreCase = true
        ) -> CreditCardNetwork.GIFT_CARD

        // An empty string or any unlisted name falls to OTHER.
        this.equals("DI", ignoreCase = true) || this.equals(
            "Discover",
            ignoreCase = true
        ) -> CreditCardNetwork.DISCOVER
        else -> CreditCardNetwork.OTHER
    }
