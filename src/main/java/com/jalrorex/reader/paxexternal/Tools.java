/*
 * Static helpers for a millisecond delay and for converting between byte arrays and hex-digit
 * strings, two characters per byte. bcd2Str writes each byte's high nibble and then its low
 * nibble. str2Bcd reverses that, reading digit pairs through byte2Hex.
 */
package com.jalrorex.reader.paxexternal;

import android.os.SystemClock;

public class Tools {
    private static final char ASCII_0 = '0';
    private static final char ASCII_A = 'A';
    private static final char ASCII_LOWER_A = 'a';
    private static final char ASCII_LOWER_Z = 'z';
    private static final char ASCII_Z = 'Z';
    private static final char LPAD_CHAR = '0';
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    
    private Tools() {
        super();
    }
    
    /**
     * SystemClock.sleep does not throw InterruptedException; an interrupt stays pending until the
     * sleep ends.
     */
    public static void delay(int timeMs) {
        SystemClock.sleep(timeMs);
    }
    
    // Converts one ASCII hex digit to its numeric value
    private static int byte2Hex(byte data) {
        // Letters of either case count up from 10, so 'c' and 'C' both give 12 and '7' gives 7.
        if (data >= ASCII_LOWER_A && data <= ASCII_LOWER_Z) {
            return data - ASCII_LOWER_A + 10;
        }
        if (data >= ASCII_A && data <= ASCII_Z) {
            return data - ASCII_A + 10;
        }
        return data - ASCII_0;
    }
    
    public static String bcd2Str(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking before the shift keeps sign extension out of the index; byte 0xAB gives
            // indices 10 and 11, so "AB".
            builder.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            builder.append(HEX_DIGITS[b & 0xf]);
        }
        return builder.toString();
    }
    
    public static byte[] str2Bcd(String bytes) {
        if (bytes.length() % 2 != 0) {
            // An odd-length string is left-padded with '0', so "123" becomes "0123" and gives
            // bytes 0x01 and 0x23; an empty string gives an empty array.
            bytes = LPAD_CHAR + bytes;
        }
        int length = bytes.length();
        byte[] bcd = new byte[length >= 2 ? length / 2 : length];
        byte[] ascii = bytes.getBytes();
        for (int i = 0; i < bytes.length() / 2; i++) {
            int index = i * 2;
            bcd[i] = (byte) ((byte2Hex(ascii[index]) << 4) + byte2Hex(ascii[index + 1]));
        }
        return bcd;
    }
}
