/*
 * Names the two storefront versions the code tells apart; getEntries returns both constants in
 * declaration order, built once from values().
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum StorefrontVersion {
    STOREFRONT_1_0,
    STOREFRONT_1_5;

    private static final EnumEntries<StorefrontVersion> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<StorefrontVersion> getEntries() {
        return entries;
    }
}
