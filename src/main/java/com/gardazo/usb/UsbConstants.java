/*
 * Collects integer, long and boolean constants for USB handling in one class with no methods or
 * state, so callers read them as static fields. Result codes use zero for success and distinct
 * negative values from -1 to -8 for failures.
 */
package com.gardazo.usb;

/**
 * Constants for USB interface descriptors and configurations.
 */
public class UsbConstants {

    public static final int BAUD_INDEX = 7;
    /**
     * Binary 10000000 is 128 (0x80), so only bit 7 is set, while the low flag sets no bits.
     */
    public static final int BUFFER_FLAG_HIGH = 0b10000000;
    public static final int BUFFER_FLAG_LOW = 0;
    public static final int BUFFER_SIZE_SMALL = 32;
    public static final int STATE_IDLE = 0x0;
    public static final int STATE_ACTIVE = 0x1;
    public static final int CODE_NINE = 9;
    public static final int CODE_ONE = 1;
    public static final int CODE_SIX = 6;
    public static final int CODE_THREE_A = 3;
    public static final int CODE_THREE_B = 3;
    /**
     * Binary 11_00000000 is 768 (0x300), selecting bits 8 and 9.
     */
    public static final int MASK_HIGH_A = 0b11_00000000;
    public static final int MASK_HIGH_B = 0b11_00000000;
    /**
     * Binary 1111 is 15, selecting the low four bits.
     */
    public static final int MASK_LOW = 0b1111;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_ONE = 1;
    public static final int STATUS_ZERO = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int TRANSFER_FLAG = 0x20;
    public static final int CODE_SUCCESS = 0;
    public static final int ERROR_GENERIC = -1;
    public static final int ERROR_TIMEOUT_CODE = -2;
    public static final int ERROR_IO = -3;
    public static final int ERROR_PERMISSION = -4;
    public static final int ERROR_NOT_FOUND = -5;
    public static final int ERROR_BUSY = -6;
    public static final int ERROR_UNSUPPORTED = -7;
    public static final int ERROR_INVALID = -8;
    public static final long NO_HANDLE = -1L;
    public static final boolean FLAG_ENABLED = true;
    public static final int INVALID_INDEX = -1;
    public static final int MAX_RETRY = 8;
    public static final int BUFFER_SIZE_LARGE = 64;
    /**
     * Evaluates to 1033, which is 0x0409.
     */
    public static final int LANG_ENGLISH_US = 1025 + 8;
    public static final int DESCRIPTOR_LENGTH = 18;
    /**
     * 128 is 0x80, bit 7 of an endpoint address, which the USB standard uses for direction.
     */
    public static final int USB_ENDPOINT_DIR_MASK = 128;
    public static final int TIMEOUT = 1000;
    public static final int CONFIG_FIELD_A = 14;
    public static final int CONFIG_FIELD_B = 15;
    public static final int CONFIG_FIELD_C = 16;
}
