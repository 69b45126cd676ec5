package com.jalrorex.data.interfaces;

/** Interface used to communicate with other modules regarding printers. */
public interface PrinterDataApi {
    /**
     * Resets printer state held by this API.
     */
    void reset();
    /** Returns a boolean value indicating if any printer is online and selected */
    boolean isAnyPrinterOnlineAndSelected();
    /** Clears the changed printers */
    void clearChangedPrinters();
}
