// Stand-in for the Bixolon printer SDK (a device SDK not served by any registry): the Bluetooth link; with no printer in reach every connect fails.
package com.bixolon.printer.connectivity;

import android.os.Handler;

/** The Bluetooth link to a printer. No printer is in reach here, so a connect attempt fails at once. */
public class BluetoothService extends ConnectivityService {
    public BluetoothService(Handler handler) {
        super(handler);
    }

    public void connect(String address) {
        connectionFailed();
    }

    public void disconnect() {
        stop();
    }
}
