/*
 * Enumerates the commands that can be sent to a second screen. These cover display states, dialogs
 * and input prompts, cart and summary views, image and QR code display, control actions such as
 * cancel, reset and reboot, and requests for signature, text, tip or receipt type.
 */
package com.jalrorex.reader.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SecondScreenTask {
    SHOW_MESSAGE,
    SHOW_PROCESSING,
    SHOW_APPROVED,
    SHOW_DECLINED,
    SHOW_THANK_YOU,
    SHOW_DIALOG,
    SHOW_INPUT_OPTION,
    SHOW_CART,
    SHOW_TRANSACTION_SUMMARY,
    SHOW_IMAGE,
    SHOW_EMPTY_SCREEN,
    SHOW_QR_CODE,
    SHOW_LOYALTY_STATUS,
    SET_BACKGROUND_IMAGE,
    CANCEL,
    RESET,
    REBOOT,
    GET_SIGNATURE,
    GET_TEXT,
    SHOW_MESSAGE_CENTER,
    GET_TIP,
    GET_RECEIPT_TYPE;

    /**
     * Built once when the class loads, from values(), in declaration order.
     */
    @NotNull
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(SecondScreenTask.values());

    @NotNull
    public static EnumEntries<SecondScreenTask> getEntries() {
        return entries;
    }
}
