// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): protocol helpers.
package com.pax.poslink;

import java.nio.charset.StandardCharsets;

/** Protocol helpers. */
public final class POSLinkCommon {
    private POSLinkCommon() {
    }

    /** The longitudinal redundancy check of {@code str}: the XOR of its bytes. */
    public static char lrc(String str) {
        byte lrc = 0;
        for (byte b : str.getBytes(StandardCharsets.ISO_8859_1)) {
            lrc ^= b;
        }
        return (char) (lrc & 0xFF);
    }
}
