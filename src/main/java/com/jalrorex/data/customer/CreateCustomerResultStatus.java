package com.jalrorex.data.customer;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CreateCustomerResultStatus {
    /** Customer has been created. */
    Ok,
    /**
     * A conflicting customer already exists. See [CreateCustomerConflictStrategy] for the possible
     * strategies.
     */
    ConflictError,
    /** There was a generic error while processing the name field. */
    GenericNameError,
    /** Other, unspecified errors. */
    GeneralError,
    /**
     * The trailing semicolon ends the constant list before the static members.
     */
    ;

    /**
     * The entry order follows declaration order; code that uses ordinals depends on it.
     */
    private static final EnumEntries<CreateCustomerResultStatus> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CreateCustomerResultStatus> getEntries() {
        return entries;
    }
}
