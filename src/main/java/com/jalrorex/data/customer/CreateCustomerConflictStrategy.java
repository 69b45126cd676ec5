package com.jalrorex.data.customer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/** Represents possible conflict strategies which can be applied while creating customers. */
public enum CreateCustomerConflictStrategy {
    /** The requested customer entity is used and existing one(s) are overwritten. */
    Overwrite,
    /** The existing customer is used. */
    UseExisting,
    /**
     * The trailing semicolon ends the constant list before the static members.
     */
    ;

    /**
     * Returns the constants in declaration order: Overwrite first, then UseExisting.
     */
    private static final EnumEntries<CreateCustomerConflictStrategy> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CreateCustomerConflictStrategy> getEntries() {
        return entries;
    }
}
