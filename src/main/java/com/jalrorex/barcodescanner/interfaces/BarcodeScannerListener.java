/*
 * Receives scanner lifecycle events and scan outcomes; a success carries the barcode, the scanner
 * and whether it was entered manually.
 */
package com.jalrorex.barcodescanner.interfaces;

import org.jetbrains.annotations.Nullable;

public interface BarcodeScannerListener {

    void onInitialize();

    void onError(@Nullable final String err);

    void onConnected();

    void onDisconnected();

    void onBarcodeScanSuccessful(@Nullable final String barcode, @Nullable final BarcodeScanner scanner, boolean isManualEntry);

    void onBarcodeScanCancelled();
}
