/*
 * Runs the CartActivity scanner calls inside runBlocking, so each function blocks the calling
 * thread until the scanner returns a result; JvmName exposes them to Java as CartActivityExt.
 */
@file:JvmName("CartActivityExt")

package com.jalrorex.ui.sale.cart

import com.jalrorex.BarcodeScanResult
import com.jalrorex.barcodescanner.OnBeforeCameraStartListener
import kotlinx.coroutines.runBlocking

fun CartActivity.handleCameraBarcodeScan(onBeforeCameraStartListener: OnBeforeCameraStartListener): BarcodeScanResult? =
        runBlocking {
            barcodeScannerApi.startCameraBarcodeScanner(onBeforeCameraStartListener)
        }

fun CartActivity.handleQ10BarcodeScan(): BarcodeScanResult =
        runBlocking {
            barcodeScannerApi.scanQ10BarCode()
        }
