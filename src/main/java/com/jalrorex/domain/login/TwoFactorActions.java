/*
 * Names four two-factor steps, requesting or validating a token or a phone, and ties each to a
 * lowercase string with no separator.
 */
package com.jalrorex.domain.login;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TwoFactorActions {
    REQUEST_TOKEN("requesttoken"),
    VALIDATE_TOKEN("validatetoken"),
    REQUEST_PHONE("requestphone"),
    VALIDATE_PHONE("validatephone");

    @NotNull
    private final String value;
    TwoFactorActions(String value) {this.value = value;}

    @NotNull
    public static EnumEntries<TwoFactorActions> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(TwoFactorActions.values());


    /**
     * The stored string has no getter, so toString is the only way to read it; VALIDATE_PHONE
     * prints as "validatephone" while name() stays "VALIDATE_PHONE".
     */
    @Override
    @NotNull
    public String toString() {
        return this.value;
    }
}
