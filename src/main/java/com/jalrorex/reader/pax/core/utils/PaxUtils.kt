/*
 * Converts between hex-digit text and packed bytes that hold two 4-bit digits each: bcd2Str splits
 * every byte into two characters, and str2Bcd pairs characters back into bytes through char2Bin.
 * For uppercase hex the two are inverses, e.g. "9C" becomes byte 0x9C and back to "9C".
 */
package com.jalrorex.reader.pax.core.utils

object PaxUtils {

    // Bitmask constants
    private const val HIGH_NIBBLE_MASK = 0xF0
    private const val LOW_NIBBLE_MASK = 0x0F
    private const val NIBBLE_SHIFT = 4

    // BCD Hex Conversion Constants
    private const val LETTER_DIGIT_MIN = 0x0A
    private const val MAX_NIBBLE = 0x0F
    private const val HEX_LETTER_OFFSET = 0x0A

    // ASCII Byte Constants
    private const val CHAR_ZERO = 0x30
    private const val UPPER_A_CHAR = 0x41
    private const val LOWER_A_CHAR = 0x61
    private const val LOWER_Z_LIMIT = 0x7A
    private const val UPPER_A_BYTE = 0x41
    private const val UPPER_Z_LIMIT = 0x5A
    private const val ZERO_BYTE = 0x30

    // HEX character to 4 bits binary
    // for example, input '3' return 0x03 in bin
    private fun char2Bin(caHex: Byte): Int {
        // Subtracting the base character leaves the digit value, e.g. 'a' (0x61) minus 0x57 gives
        // 0x0A, 'F' (0x46) minus 0x37 gives 0x0F, and '7' minus 0x30 gives 7.
        val iHex = if (caHex in LOWER_A_CHAR..LOWER_Z_LIMIT) {
            caHex - (LOWER_A_CHAR - HEX_LETTER_OFFSET.toByte())
        } else if (caHex in UPPER_A_CHAR..UPPER_Z_LIMIT) {
            caHex - (UPPER_A_CHAR - HEX_LETTER_OFFSET.toByte())
        } else {
            caHex - CHAR_ZERO
        }
        return iHex
    }

    /**
     * Converts BCD Array to char array
     * @param bytes Byte array
     * @return converted String
     */
    fun bcd2Str(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        bytes.forEach { byte ->
            val c = byte.toInt()
            // toInt sign-extends, so byte 0xAB becomes 0xFFFFFFAB; masking with 0xF0 before the
            // shift drops those extra bits, and shifting by 4 leaves 0x0A, the high digit.
            var current = (c and HIGH_NIBBLE_MASK ushr NIBBLE_SHIFT).toByte()
            var caC: Byte
            // Values 10 to 15 map to 'A' to 'F', so output is always uppercase and two characters
            // per byte; an empty array gives an empty string.
            caC = if (current in LETTER_DIGIT_MIN..MAX_NIBBLE) {
                (current + UPPER_A_CHAR - HEX_LETTER_OFFSET).toByte()
            } else {
                (current + CHAR_ZERO).toByte()
            }
            sb.append(caC.toInt().toChar())
            current = (c and LOW_NIBBLE_MASK).toByte()
            caC = if (current in LETTER_DIGIT_MIN..MAX_NIBBLE) {
                (current + UPPER_A_CHAR - HEX_LETTER_OFFSET).toByte()
            } else {
                (current + CHAR_ZERO).toByte()
            }
            sb.append(caC.toInt().toChar())
        }
        return sb.toString()
    }

    /**
     * Convert char array to BCD Array
     * e.g. "0123456789ABCDEF" to  0x01,0x23,0x45,0x67, 0x89,0xAB,0xCD,0xEF
     */
    fun str2Bcd(s: String?): ByteArray {
        if (s == null) return byteArrayOf()
        var str = s
        var len = str.length
        val byteArray: ByteArray

        // An odd-length string gets a leading '0' so digits pair up from the right, e.g. "123"
        // becomes "0123" and then bytes 0x01, 0x23.
        if (len % 2 != 0) {
            str = "0$str"
            len = str.length
        }

        byteArray = ByteArray(len / 2)
        str.toByteArray().forEachIndexed { index, b ->
            if (index % 2 == 0 && index / 2 < byteArray.size) {
                // Only even indices write, combining this digit as the high nibble with the next
                // as the low one, e.g. "1A" gives (1 shl 4) + 10 = 0x1A; the size check keeps
                // writes within len / 2 slots.
                byteArray[index / 2] = ((char2Bin(b) shl 4) + char2Bin(str.toByteArray()[index + 1])).toByte()
            }
        }

        return byteArray
    }
}
