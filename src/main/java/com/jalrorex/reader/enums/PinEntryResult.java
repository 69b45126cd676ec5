/*
 * Mirrors the BBDeviceController PIN entry outcomes in an SDK-neutral enum that callers can use
 * without touching the SDK type.
 */
package com.jalrorex.reader.enums;

import com.bbpos.bbdevice.BBDeviceController;

public enum PinEntryResult {
    ENTERED,
    BYPASS,
    CANCEL,
    TIMEOUT,
    KEY_ERROR,
    WRONG_PIN_LENGTH,
    INCORRECT_PIN,
    NO_PIN;

    /**
     * Six SDK values map to the constant of the same name. Every other SDK value becomes NO_PIN,
     * so this method never returns KEY_ERROR. A null argument throws NullPointerException at the
     * switch.
     */
    public static PinEntryResult convertToPinEntryResult(BBDeviceController.PinEntryResult pinEntryResult) {
        switch (pinEntryResult) {
            case ENTERED:
                return ENTERED;
            case BYPASS:
                return BYPASS;
            case CANCEL:
                return CANCEL;
            case TIMEOUT:
                return TIMEOUT;
            case WRONG_PIN_LENGTH:
                return WRONG_PIN_LENGTH;
            case INCORRECT_PIN:
                return INCORRECT_PIN;
            default:
                return NO_PIN;
        }
    }
}
