/*
 * Helpers for logging and parsing frames: uppercase hex strings, and big-endian 16- and 32-bit
 * reads from a byte array at an offset.
 */
package app.ecr.protocol;

public class HexUtil {
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Returns null for null input; example: {0x0A, 0xFF} becomes "0AFF".
     */
    public static String toHex(byte[] data) {
        if(data == null)
            return null;

        final StringBuilder hex = new StringBuilder(2 * data.length);
        for (final byte b : data) {
            hex.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
            hex.append(HEX_DIGITS[b & 0x0F]);
        }

        return hex.toString();
    }

    public static short readShort(byte[] data, int offset) {
        short value = 0;

        // Each byte is masked to avoid sign extension, but the result is a signed short: 0x03E8
        // reads as 1000 and 0xFFFF as -1.
        value = (short) ((value | ((data[offset] << 8) & 0xFF00)) | (data[offset+1] & 0xFF));
        return value;
    }

    public static int readInt(byte[] data, int offset) {
        int value = 0;

        // Reads four bytes big-endian; example: 00 00 02 00 gives 512.
        value = (value | ((data[offset] << 24) & 0xFF000000));
        value = (value | ((data[offset+1] << 16) & 0xFF0000));
        value = (value | ((data[offset+2] << 8) & 0xFF00));
        value = (value | (data[offset+3] & 0xFF));
        return value;
    }
}
