/*
 * Maps each card network to a display name, a short label, a prefix regex and a full-number regex
 * anchored at both ends. Many patterns accept '*', 'X' and 'F' alongside digits, so masked numbers
 * can still match. Entries with empty patterns compile to a Regex that matches the empty string,
 * so a containsMatchIn-style test succeeds on any input for them.
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public enum CreditCardNetwork {
    /**
     * The full pattern is 3, then 4 or 7, then 13 more characters, 15 in all; for example,
     * "378282246310005" matches.
     */
    AMEX("AMEX", "^3[47][0-9\\*XF]", "^3[47][0-9\\*XF]{13}$", "AX"),
    CITI("CITI", "", "", "CITI"),
    DINERS_CLUB("Diner's Club", "^3(?:0[0-5]|[68][0-9])[0-9\\*XF]", "^3(?:0[0-5]|[68][0-9])[0-9\\*XF]{11}$", "DC"),
    /**
     * A number starting 601104 also matches this prefix pattern, and DISCOVER is declared before
     * PAYPAL.
     */
    DISCOVER("Discover", "^6(?:011|5[0-9])", "^6(?:011|5[0-9]{2})[0-9\\*XF]{12}$", "DI"),
    PAYPAL("PayPal", "^601104[0-9\\*XF]", "^601104[0-9\\*XF]{10}$", ""),
    /**
     * Unlike most entries, both JCB patterns accept only digits, so a masked number fails them.
     */
    JCB("Japan Credit Bureau", "^(3(?:088|096|112|158|337|5(?:2[89]|[3-8][0-9])))", "^(3(?:088|096|112|158|337|5(?:2[89]|[3-8][0-9]))\\d{12})$", "JC"),
    /**
     * Accepts the 51–55 or 22–27 prefixes with 16 characters in all; the 2-series branch allows
     * only plain digits after the prefix.
     */
    MASTERCARD("MasterCard", "^5[1-5][0-9\\*XF]|^2[2-7][0-9]", "^5[1-5][0-9\\*XF]{14}$|^2[2-7][0-9]{14}$", "MC"),
    /**
     * Matches 13 characters, or 16 when three extra plain digits follow; those last three cannot
     * be masked.
     */
    VISA("Visa", "^4[0-9\\*XF]", "^4[0-9\\*XF]{12}(?:[0-9]{3})?$", "VI"),
    DEBIT("Debit", "", "", "DB"),
    EBT("EBT", "", "", "EB"),
    TELECHECK("TeleCheck", "", "", ""),
    GLOBALCHECKSERVICES("GlobalCheckServices", "", "", ""),
    PRIVATELABEL0("PrivateLabel0", "", "", ""),
    PRIVATELABEL1("PrivateLabel1", "", "", ""),
    PRIVATELABEL2("PrivateLabel2", "", "", ""),
    PRIVATELABEL3("PrivateLabel3", "", "", ""),
    SCANCONTRIBUTOR("ScanContributor", "", "", ""),
    SCANNONCONTRIBUTOR("ScanNonContributor", "", "", ""),
    GIFT_CARD("Gift Card", "", "", "GC"),
    UNKNOWN("Unknown", "", "", "UK"),
    OTHER("Other", "", "", "");


    @NotNull
    private final String displayName;

    @NotNull
    private final String label;

    @NotNull
    private final Regex regex;

    @NotNull
    private final Regex binRegex;

    @NotNull
    private final String pattern;

    /**
     * The constructor parameters come in the order display name, prefix pattern, full pattern,
     * label. Both regexes are compiled once, and the raw full pattern string is also kept for
     * getPattern.
     */
    CreditCardNetwork(String displayName, String binPattern, String pattern, String label) {
        this.displayName = displayName;
        this.pattern = pattern;
        this.label = label;
        this.regex = new Regex(pattern);
        this.binRegex = new Regex(binPattern);

    }

    @NotNull
    public static EnumEntries<CreditCardNetwork> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    @NotNull
    public final String getLabel() {
        return this.label;
    }

    @NotNull
    public final Regex getRegex() {
        return this.regex;
    }

    @NotNull
    public final Regex getBinRegex() {
        return this.binRegex;
    }

    @NotNull
    public final String getPattern() {
        return this.pattern;
    }

    /**
     * Returns the display name, so DINERS_CLUB prints as "Diner's Club".
     */
    @Override
    @NotNull
    public String toString() {
        return this.displayName;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(CreditCardNetwork.values());
}
