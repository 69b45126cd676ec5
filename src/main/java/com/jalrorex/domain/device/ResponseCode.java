/*
 * Enumerates the result codes the device layer tells apart, from OK and CANCEL through declines,
 * card-handling errors and TIMEOUT to NOT_SET; getEntries returns the cached constant list.
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ResponseCode {
    OK,
    CANCEL,
    DECLINE,
    TRY_INSERT_CARD,
    CHIP_ERROR,
    DATA_ERROR,
    TAP_FAILED,
    BLOCKED,
    TIMEOUT,
    ERROR,
    SEE_PHONE,
    MULTI_CARD,
    NO_EXTERNAL_PINPAD,
    NOT_SET;

    private static final EnumEntries<ResponseCode> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ResponseCode> getEntries() {
        return entries;
    }
}
