// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): which peripherals the terminal has; with no terminal there are none.
package com.pax.poslink.peripheries;

import android.content.Context;

/** Which peripherals the terminal has. This device is no PAX terminal: it has none. */
final class HashtableKeys {
    private HashtableKeys() {
    }

    static boolean isPrinterSupported(Context context) {
        return false;
    }
}
