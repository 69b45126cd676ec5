/*
 * Declares yes/no capability checks for six printer connection types and for camera and Bluetooth
 * scanners.
 */
package com.jalrorex.api.interfaces;

public interface IHardwareApi {

    boolean isStarPrinterSupported();

    boolean isUsbPrinterSupported();

    boolean isEpsonPrinterSupported();

    boolean isBluetoothPrinterSupported();

    boolean isBuiltInPrinterSupported();

    boolean isNetworkPrinterSupported();

    boolean isCameraScannerSupported();

    boolean isBluetoothScannerSupported();

}
