/*
 * Lists five outcome codes for inventory operations, from OK through validation and barcode
 * uniqueness failures, with entries built once from values() in declaration order.
 */
package com.jalrorex.domain.inventory;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InventoryResponse {
    OK,
    CREATE_NOT_FOUND_EXCEPTION,
    VALIDATION,
    BARCODEUNIQUECONSTRAINT,
    ERROR;

    @NotNull
    public static EnumEntries<InventoryResponse> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(InventoryResponse.values());
}
