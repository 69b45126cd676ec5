/*
 * Names nine ways card data can be entered, each with a display string that for most entries
 * capitalizes the constant name.
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InputType {
    CONTACTLESS("Contactless"),
    CONTACTLESS_EMV("Contactless Emv"),
    KEYED("Keyed"),
    SWIPED("Swiped"),
    /**
     * EMV displays as "Chip Read" and APPLE_TAP_TO_PAY as "ATTP", so valueOf cannot turn those
     * display strings back into constants.
     */
    EMV("Chip Read"),
    BARCODE("Barcode"),
    BRIC("BRIC"),
    APPLE_TAP_TO_PAY("ATTP"),
    OTHER("Other");

    @NotNull
    private final String displayName;

    InputType(String displayName){
        this.displayName=displayName;
    }

    @NotNull
    public static EnumEntries<InputType> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }


    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(InputType.values());
}
