package com.jalrorex.barcodescanner.core

import android.content.Intent
import com.jalrorex.barcodescanner.enums.BarcodeScannerBrand
import com.jalrorex.barcodescanner.enums.BarcodeScannerType
import com.jalrorex.barcodescanner.interfaces.BarcodeScanner
import com.jalrorex.barcodescanner.interfaces.BarcodeScannerListener
import scanner.BarcodeScannerActions

/**
 * Base for concrete scanners: every action is handed to BarcodeScannerActions with this instance,
 * so per-brand behaviour lives there, not in subclasses.
 */
abstract class BarcodeScannerCore @JvmOverloads constructor(
    private val brand: BarcodeScannerBrand,
    private val type: BarcodeScannerType,
    private var listener: BarcodeScannerListener? = null,
    private var connected: Boolean = false
) : BarcodeScanner {

    override fun getBarcodeScannerBrand(): BarcodeScannerBrand = brand

    override fun getBarcodeScannerType(): BarcodeScannerType = type

    override fun getBarcodeScannerListener(): BarcodeScannerListener? = listener

    override fun setBarcodeScannerListener(listener: BarcodeScannerListener?) {
        this.listener = listener
    }

    /**
     * Type is fixed at construction, so both flags are computed once; at most one of them can be
     * true, and both are false for any other type.
     */
    private val cameraScanner = type == BarcodeScannerType.CAMERA_SCANNER
    private val bluetoothScanner = type == BarcodeScannerType.BLUETOOTH_SCANNER

    /**
     * Implementation of the doPairing method to establish a pairing connection with an external barcode scanner.
     * This method delegates the pairing operation to the [BarcodeScannerActions.doPairing] function.
     *
     * @param serialNumber The serial number of the barcode scanner to pair with.
     * @param profileId The profile identifier to associate with the pairing.
     */
    override fun doPairing(serialNumber: String?, profileId: String?) {
        // Null serial number or profile id are passed through unchanged.
        BarcodeScannerActions.doPairing(this, serialNumber, profileId)
    }

    /**
     * Implementation of the scanBarcode method to initiate a barcode scanning action.
     * This method delegates the scanning operation to the [BarcodeScannerActions.scanBarcode] function.
     */
    override fun scanBarcode() {
        BarcodeScannerActions.scanBarcode(this)
    }

    /**
     * Implementation of the release method to release resources associated with the barcode scanner.
     * This method delegates the release operation to the [BarcodeScannerActions.release] function.
     */
    override fun release() {
        BarcodeScannerActions.release(this)
    }

    /**
     * Implementation of the handleOnActivityResult method to handle the result of a barcode scanning activity.
     * This method delegates the handling of the activity result to the [BarcodeScannerActions.handleOnActivityResult] function.
     *
     * @param data The data returned by the barcode scanning activity.
     */
    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BarcodeScannerActions.handleOnActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Indicates whether the barcode scanner is a camera-based scanner.
     * @return true if the barcode scanner type is [BarcodeScannerType.CAMERA_SCANNER]; false otherwise.
     */
    override fun isCameraScanner(): Boolean = cameraScanner

    /**
     * Indicates whether the barcode scanner is a Bluetooth-based scanner.
     * @return true if the barcode scanner type is [BarcodeScannerType.BLUETOOTH_SCANNER]; false otherwise.
     */
    override fun isBluetoothScanner(): Boolean = bluetoothScanner

    /**
     * Indicates whether the barcode scanner is connected.
     * @return true if the barcode scanner is connected; false otherwise.
     */
    override fun isConnected(): Boolean = connected

    override fun setConnected(value: Boolean) {
        // Only records the flag; nothing here connects or disconnects the device, so callers
        // must keep it in step with the real link.
        connected = value
    }

    /**
     * Determines if two instances of BarcodeScannerCore are equal based on their brand and type.
     *
     * @param other The other object to compare with.
     * @return True if the objects are equal, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // Equality ignores the listener and connection state, so two scanners of the same brand
        // and type match even if one is connected. hashCode is not overridden, so equal instances
        // may still land in different hash buckets.
        return other is BarcodeScannerCore &&
                brand == other.brand &&
                type == other.type
    }
}
