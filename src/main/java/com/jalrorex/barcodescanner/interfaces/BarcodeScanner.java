/*
 * Contract for one barcode scanner, covering connection state with explicit connect, disconnect
 * and release, an optional listener, a scan trigger, and brand, type and camera or Bluetooth
 * queries. handleOnActivityResult takes an activity result and doPairing takes a trigger and data,
 * any of which may be null.
 */
package com.jalrorex.barcodescanner.interfaces;

import android.content.Intent;

import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand;
import com.jalrorex.barcodescanner.enums.BarcodeScannerType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BarcodeScanner {

    boolean isConnected();

    void setConnected(boolean value);

    void connect();

    void disconnect();

    void release();

    void setBarcodeScannerListener(@Nullable final BarcodeScannerListener listener);

    @Nullable
    BarcodeScannerListener getBarcodeScannerListener();

    void scanBarcode();

    @NotNull
    BarcodeScannerBrand getBarcodeScannerBrand();

    @NotNull
    BarcodeScannerType getBarcodeScannerType();

    boolean isCameraScanner();

    boolean isBluetoothScanner();

    void handleOnActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    void doPairing(@Nullable final String cmdTrigger, @Nullable final String data);
}
