/*
 * Entry points for setting up a scanner with an optional activity class and listener, with or
 * without the camera, and then connecting, disconnecting, releasing or triggering a camera scan.
 * initialize also accepts a launcher for the scan activity's result.
 */
package com.jalrorex.barcodescanner.interfaces;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BarcodeScannerApi {

    void initializeBarcodeScanner(boolean canScanWithCamera, @Nullable Class<?> barcodeScannerActivityClass, @Nullable final BarcodeScannerListener listener);
    void initialize(boolean requiresCameraPermission, @Nullable final Class<?> activityClass, @Nullable BarcodeScannerListener listener, @Nullable ActivityResultLauncher<Intent> scanBarcodeActivityResultsLauncher);

    /**
     * Uses the Kotlin suspend calling convention: a continuation goes in, and either a result or
     * the suspended marker comes back.
     */
    @Nullable
    Object releaseBarcodeScanner(@NotNull Continuation<? super Unit> completion);

    void connectBluetoothScanner();

    void disconnectBluetoothScanner();

    void disconnectAndReleaseScanner();

    void cameraScanBarcode();
}
