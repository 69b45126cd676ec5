// Stand-in for the com.android.print.sdk printer SDK (a device SDK not served by any registry): the base of the project's printer Utils.
package com.android.print.sdk.util;

/** Printer helpers; the project's {@code com.jalrorex.printer.pos.util.Utils} extends it. */
public class Utils {
}
