/*
 * Names eighteen second-screen actions, from None and Approve through Signature to Contactless,
 * and exposes them as a Kotlin EnumEntries list.
 */
package com.jalrorex.reader.pax.eseries.service;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SecondScreenAction {
    None,
    Empty,
    Approve,
    Decline,
    Common,
    ThankYou,
    Processing,
    Reset,
    Dialog,
    Input,
    Reboot,
    Summary,
    Variable,
    Image,
    Signature,
    GetText,
    GiftCardBalance,
    Contactless;

    /**
     * Built once from values(), so getEntries lists the constants in declaration order.
     */
    @NotNull
    private static final EnumEntries<SecondScreenAction> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SecondScreenAction> getEntries() {
        return entries;
    }
}
