// Stand-in for the ScanAPI barcode scanner SDK (a device SDK not served by any registry): makes the API and device objects; with no scanner service present they never open.
package com.belvomex.scanapi;

/**
 * Makes the scanner API and device objects. No scanner service is present here: opening either
 * answers {@link SktScanErrors#ESKT_NOTAVAILABLE}, and no message ever arrives.
 */
public final class SktClassFactory {
    private SktClassFactory() {
    }

    public static ISktScanApi createScanApiObject() {
        return new ISktScanApi() {
            @Override
            public long Open(String deviceName) {
                return SktScanErrors.ESKT_NOTAVAILABLE;
            }

            @Override
            public long Close() {
                return SktScanErrors.ESKT_NOERROR;
            }

            @Override
            public long WaitForScanObject(ISktScanObject[] scanObject, long timeoutMs) {
                return SktScanErrors.ESKT_NOTINITIALIZED;
            }

            @Override
            public long ReleaseScanObject(ISktScanObject scanObject) {
                return SktScanErrors.ESKT_NOERROR;
            }
        };
    }

    public static ISktScanDevice createDeviceInterface() {
        return new ISktScanDevice() {
            @Override
            public long Open(String deviceGuid) {
                return SktScanErrors.ESKT_NOTAVAILABLE;
            }

            @Override
            public long Close() {
                return SktScanErrors.ESKT_NOERROR;
            }
        };
    }
}
