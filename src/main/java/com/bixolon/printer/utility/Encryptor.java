/*
 * Encrypts and decrypts byte arrays with triple DES in ECB mode with PKCS5 padding, using a fixed
 * 24-byte key held in the class. Each call builds a fresh Cipher, turns the key bytes into a hex
 * string and back into bytes, wraps them in a key spec, and runs the whole message through one
 * doFinal. Any failure along the way is printed and yields null rather than an exception.
 */
package com.bixolon.printer.utility;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor {

    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final String ALGORITHM = "DESede";

    // placeholder for the 24-byte DESede key
    private static final byte[] KEY_BYTES = new byte[24];

    /**
     * Convert a HEX string to bytes.
     *
     * @param message A HEX string to convert.
     * @return bytes The bytes that was converted.
     */
    private static byte[] hexToBytes(String message) {
        char[] chars = message.toCharArray();
        int i = 0;
        byte first = 0;
        // Sized for the worst case; whitespace is skipped, so the real byte count is only known
        // after the loop and the result is trimmed below.
        byte[] bytes = new byte[chars.length/2];

        for(char c : chars) {
            if(!Character.isWhitespace(c)) {
                // Character.digit returns -1 for a character that is not a hex digit, which is
                // what the 0xFFFFFFFF test catches.
                int b = Character.digit(c, 16);

                if(b != (0xFFFFFFFF)) {
                    // An even-position digit is held as the high nibble and the next digit
                    // completes the byte, e.g. '3' then 'A' gives 10 | 3<<4 = 0x3A.
                    if((i&1) != 0) {
                        b |= first<<4;
                        bytes[i/2] = (byte) b;
                    } else {
                        first = (byte) b;
                    }

                    ++i;
                } else {
                    throw new RuntimeException("invalid digit");
                }
            }
        }

        // With an odd digit count the last nibble is dropped, since i/2 rounds down.
        byte[] ret= new byte[(i/2)];
        System.arraycopy(bytes, 0, ret, 0, (i/2));

        return ret;
    }

    /**
     * Convert a byte array to HEX string.
     *
     * @param bytes The bytes to convert.
     * @return The HEX string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length*2);
        for(int i=0; i<bytes.length; i++) {
            // For a negative byte the formatter adds 256 first, so -1 prints as FF and every byte
            // gives exactly two digits.
            sb.append(String.format("%02X", bytes[i]));
        }

        return sb.toString();
    }

    public static byte[] decrypt(byte[] message) {
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }

        String key = bytesToHex(KEY_BYTES);
        byte[] hex = null;

        try {
            // The hex round trip gives back the same 24 bytes that bytesToHex received.
            hex = hexToBytes(key);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }

        SecretKeySpec keySpec = new SecretKeySpec(hex, ALGORITHM);

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // Input must be a multiple of 8 bytes with valid padding; otherwise one of the caught
            // exceptions leads to null.
            return cipher.doFinal(message);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encrypt(byte[] message) {
        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }

        String key = bytesToHex(KEY_BYTES);
        byte[] hex = null;

        try {
            hex = hexToBytes(key);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }

        SecretKeySpec keySpec = new SecretKeySpec(hex, ALGORITHM);

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // Padding always adds 1 to 8 bytes, so 5 input bytes become 8 and 8 input bytes become
            // 16.
            return cipher.doFinal(message);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

}
