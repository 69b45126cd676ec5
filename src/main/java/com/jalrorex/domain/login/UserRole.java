/*
 * Lists six user roles with no attached data; entries keep declaration order, so ordinal 0 is
 * ROLE_OWNER and ordinal 5 is ROLE_STAFF.
 */
package com.jalrorex.domain.login;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum UserRole {
    ROLE_OWNER,
    ROLE_ADMIN,
    ROLE_MANAGER,
    ROLE_SUB,
    ROLE_REPORT,
    ROLE_STAFF;

    @NotNull
    public static EnumEntries<UserRole> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(UserRole.values());
}
