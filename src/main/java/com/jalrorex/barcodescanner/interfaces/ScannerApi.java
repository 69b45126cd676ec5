/*
 * Registry of barcode scanners: a default that may be null, non-null lists of scanners and of
 * connected scanners, camera availability, add and remove, and bulk search, connect and disconnect
 * operations.
 */
package com.jalrorex.barcodescanner.interfaces;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScannerApi {
    @Nullable
    public BarcodeScanner getDefaultScanner();

    @NotNull
    public List<BarcodeScanner> getScannerList();

    @NotNull
    public List<BarcodeScanner> getConnectedScannerList();

    public boolean isCameraBarcodeScannerAvailable();

    public void addScanner(@NotNull final BarcodeScanner scanner);

    public void removeScanner(@NotNull final BarcodeScanner scanner);

    public void searchScanners();

    public void connectScanners();

    public void disconnectScanners();

}
