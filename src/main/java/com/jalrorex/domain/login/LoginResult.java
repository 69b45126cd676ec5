/*
 * Enumerates thirteen login outcomes, covering success, connectivity, lockout, expired requests,
 * token fetch, role, demo account and certificate pinning failures.
 */
package com.jalrorex.domain.login;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LoginResult {
    LOGIN_SUCCESSFUL,
    NO_INTERNET,
    LOCK_OUT,
    LOGIN_UNSUCCESSFUL,
    NO_MERCHANT_ACCOUNTS,
    REQUEST_EXPIRED,
    JWT_FETCH_UNSUCCESSFUL,
    ACCESS_DENIED,
    STAFF_ROLE,
    INITIALIZE_ERROR,
    DEMO_ACCOUNT,
    ALREADY_LOGGED_IN,
    CERTIFICATE_PINNING_ERROR;

    @NotNull
    public static EnumEntries<LoginResult> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once when the class loads, so getEntries returns the same list, in declaration order,
     * on every call.
     */
    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(LoginResult.values());
}
