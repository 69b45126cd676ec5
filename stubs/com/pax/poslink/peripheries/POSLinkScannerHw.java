// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the laser barcode scanner; with none built in every call fails.
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.entity.ScanResult;
import com.pax.poslink.exceptions.PaxScannerHwException;

import java.util.Map;

/** The built-in laser scanner. None is built in here, so every call throws. */
final class POSLinkScannerHw {
    private static POSLinkScannerHw instance;

    static synchronized POSLinkScannerHw getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkScannerHw();
        }
        return instance;
    }

    private static PaxScannerHwException noScanner() {
        return new PaxScannerHwException("No laser scanner on this device");
    }

    void scanOpen() throws PaxScannerHwException {
        throw noScanner();
    }

    void scanClose() throws PaxScannerHwException {
        throw noScanner();
    }

    ScanResult scanRead(int timeoutMs) throws PaxScannerHwException {
        throw noScanner();
    }

    Map<String, Integer> getBarcodeMap() throws PaxScannerHwException {
        throw noScanner();
    }

    void setBarcodeMap(Map<String, Integer> map) throws PaxScannerHwException {
        throw noScanner();
    }

    Map<String, String> getScannerSettings() throws PaxScannerHwException {
        throw noScanner();
    }

    void setScannerSettings(Map<String, String> settings) throws PaxScannerHwException {
        throw noScanner();
    }
}
