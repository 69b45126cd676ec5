package com.bbpos.bbdevice;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Sha256Util {

    /**
     * Computes SHA-256 over the bytes decoded from {@code preimageHex}.
     *
     * @param preimageHex hex string
     * @return hex digest, or empty string if SHA-256 is unavailable
     */
    static String sha256Hex(String preimageHex) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The input is decoded from hex first, so the digest covers the raw bytes, not the hex
            // text.
            byte[] digest = md.digest(TlvHexUtils.hexToBytes(preimageHex));
            return TlvHexUtils.bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Callers get an empty string instead of an exception and must check for it.
            return "";
        }
    }
}
