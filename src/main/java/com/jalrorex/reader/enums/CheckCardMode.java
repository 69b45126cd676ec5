/*
 * Mirrors the BBDeviceController check-card modes and converts between the two sets in both
 * directions. SWIPE_OR_INSERT is the fallback in each direction.
 */
package com.jalrorex.reader.enums;

import com.bbpos.bbdevice.BBDeviceController;

public enum CheckCardMode {
    SWIPE,
    INSERT,
    TAP,
    SWIPE_OR_INSERT,
    SWIPE_OR_TAP,
    SWIPE_INSERT_TAP,
    INSERT_OR_TAP,
    NOT_SET;

    /**
     * SWIPE_INSERT_TAP maps to the SDK's SWIPE_OR_INSERT_OR_TAP. SWIPE_OR_INSERT, SWIPE_OR_TAP and
     * NOT_SET all reach the default. A null mode throws NullPointerException at the switch.
     */
    public static BBDeviceController.CheckCardMode convertToBBDeviceControllerCheckCardMode(CheckCardMode mode) {
        BBDeviceController.CheckCardMode checkCardMode;
        switch (mode) {
            case SWIPE:
                checkCardMode = BBDeviceController.CheckCardMode.SWIPE;
                break;
            case INSERT:
                checkCardMode = BBDeviceController.CheckCardMode.INSERT;
                break;
            case TAP:
                checkCardMode = BBDeviceController.CheckCardMode.TAP;
                break;
            case SWIPE_INSERT_TAP:
                checkCardMode = BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
                break;
            case INSERT_OR_TAP:
                checkCardMode = BBDeviceController.CheckCardMode.INSERT_OR_TAP;
                break;
            // Because SWIPE_OR_TAP lands here, a round trip through both methods turns it into
            // SWIPE_OR_INSERT. NOT_SET also comes back as SWIPE_OR_INSERT.
            default:
                checkCardMode = BBDeviceController.CheckCardMode.SWIPE_OR_INSERT;
                break;
        }
        return checkCardMode;
    }

    /**
     * This is the reverse mapping: five SDK modes map by name, and any other SDK mode becomes
     * SWIPE_OR_INSERT. A null argument throws NullPointerException at the switch.
     */
    public static CheckCardMode convertToCheckCardMode(BBDeviceController.CheckCardMode checkCardMode) {
        CheckCardMode mode;
        switch (checkCardMode) {
            case SWIPE:
                mode = SWIPE;
                break;
            case INSERT:
                mode = INSERT;
                break;
            case TAP:
                mode = TAP;
                break;
            case SWIPE_OR_INSERT_OR_TAP:
                mode = SWIPE_INSERT_TAP;
                break;
            case INSERT_OR_TAP:
                mode = INSERT_OR_TAP;
                break;
            default:
                mode = SWIPE_OR_INSERT;
                break;
        }
        return mode;
    }
}
