// Stand-in for the PAX GL library (a device SDK not served by any registry): byte-order, BCD and hex conversions.
package com.pax.gl.utils.impl;

/** Byte-order, BCD and hex conversions. */
public final class Convert {
    private Convert() {
    }

    public enum EEndian {
        LITTLE_ENDIAN, BIG_ENDIAN
    }

    public enum EPaddingPosition {
        PADDING_LEFT, PADDING_RIGHT
    }

    public static void shortToByteArray(short value, byte[] out, int offset, EEndian endian) {
        writeBytes(value, 2, out, offset, endian);
    }

    public static byte[] shortToByteArray(short value, EEndian endian) {
        byte[] out = new byte[2];
        shortToByteArray(value, out, 0, endian);
        return out;
    }

    public static short shortFromByteArray(byte[] in, int offset, EEndian endian) {
        return (short) readBytes(in, offset, 2, endian);
    }

    public static void intToByteArray(int value, byte[] out, int offset, EEndian endian) {
        writeBytes(value, 4, out, offset, endian);
    }

    public static byte[] intToByteArray(int value, EEndian endian) {
        byte[] out = new byte[4];
        intToByteArray(value, out, 0, endian);
        return out;
    }

    public static int intFromByteArray(byte[] in, int offset, EEndian endian) {
        return (int) readBytes(in, offset, 4, endian);
    }

    private static void writeBytes(long value, int size, byte[] out, int offset, EEndian endian) {
        for (int i = 0; i < size; i++) {
            int shift = 8 * (endian == EEndian.BIG_ENDIAN ? size - 1 - i : i);
            out[offset + i] = (byte) (value >>> shift);
        }
    }

    private static long readBytes(byte[] in, int offset, int size, EEndian endian) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            int shift = 8 * (endian == EEndian.BIG_ENDIAN ? size - 1 - i : i);
            value |= (long) (in[offset + i] & 0xFF) << shift;
        }
        return value;
    }

    /** The bytes as upper-case hex, two digits a byte ("" for null). */
    public static String bcdToStr(byte[] bcd) {
        if (bcd == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bcd.length * 2);
        for (byte b : bcd) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Packs hex digits two a byte; an odd-length string is padded with a 0 digit on the given
     * side.
     */
    public static byte[] strToBcd(String str, EPaddingPosition padding) {
        if (str == null) {
            return new byte[0];
        }
        if (str.length() % 2 != 0) {
            str = padding == EPaddingPosition.PADDING_LEFT ? "0" + str : str + "0";
        }
        byte[] out = new byte[str.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(str.charAt(2 * i), 16);
            int lo = Character.digit(str.charAt(2 * i + 1), 16);
            out[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
        }
        return out;
    }
}
