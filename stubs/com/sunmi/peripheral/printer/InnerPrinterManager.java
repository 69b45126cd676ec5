// Stand-in for the Sunmi printer library (a device SDK not served by any registry): binds the built-in printer's service; with no printer it never connects.
package com.sunmi.peripheral.printer;

import android.content.Context;

/** Binds the built-in printer's service. None is installed here, so binding fails. */
public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether the bind started; with no printer service it never does. */
    public boolean bindService(Context context, InnerPrinterCallback callback) {
        return false;
    }
}
