// Stand-in for the Bixolon printer SDK (a device SDK not served by any registry): a Bluetooth printer; with none in reach, connecting fails.
package com.bixolon.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bixolon.printer.connectivity.BluetoothService;

/**
 * A Bixolon printer reporting to {@code handler} (what 1 = state change, 5 = toast). No printer is in
 * reach here: {@link #connect} reports "Unable to connect device", and commands go nowhere.
 */
public class BixolonPrinter {
    /** Debug output switch read by the SDK's classes. */
    public static final boolean D = false;

    private final BluetoothService service;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        service = new BluetoothService(handler);
    }

    public void connect(String address) {
        service.connect(address);
    }

    public void disconnect() {
        service.disconnect();
    }

    public void getStatus() {
    }

    public void automateStatusBack(boolean enabled) {
    }

    public void kickOutDrawer(int connectorPin) {
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
    }

    public void lineFeed(int lines, boolean getResponse) {
    }

    public void cutPaper(boolean getResponse) {
    }
}
