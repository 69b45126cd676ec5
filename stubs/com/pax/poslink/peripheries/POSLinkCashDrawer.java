// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the terminal's cash drawer; with no drawer attached opening it fails.
package com.pax.poslink.peripheries;

import android.content.Context;

/** The cash drawer of an integrated terminal. None is attached here, so opening it fails. */
public class POSLinkCashDrawer {
    private static POSLinkCashDrawer instance;

    public static synchronized POSLinkCashDrawer getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkCashDrawer();
        }
        return instance;
    }

    public ProcessResult open() {
        return new ProcessResult(ProcessResult.CODE_NOT_AVAILABLE, "No cash drawer attached");
    }
}
