/*
 * Declares a single callback, exitReceipt, that takes no arguments and returns nothing.
 */
package com.jalrorex.paengine.interfaces;

public interface ExitReceiptListener {

    void exitReceipt();
}
