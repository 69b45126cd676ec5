/*
 * Adds nothing to POSLink's PrintListener and only gives it a local type name.
 */
package com.jalrorex.printer.pax.core;

import com.pax.poslink.peripheries.POSLinkPrinter;

public interface PaxPrinterListener extends POSLinkPrinter.PrintListener {
}
