// Stand-in for the PAX GL comm library (a device SDK not served by any registry): a Bluetooth device scan.
package com.pax.gl.commhelper;

/** Scans for Bluetooth devices. */
public interface IBtScanner {
    void start(IBtScannerListener listener, int timeoutSeconds);

    void stop();

    /** A device found. */
    interface IBtDevice {
        String getName();

        String getIdentifier();
    }

    /** Told of each device found and of the end of the scan. */
    interface IBtScannerListener {
        void onDiscovered(IBtDevice device);

        void onFinished();
    }
}
