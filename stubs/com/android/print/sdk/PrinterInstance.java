// Stand-in for the com.android.print.sdk printer SDK (a device SDK not served by any registry): a receipt printer over TCP, USB or Bluetooth; with none attached it never connects.
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

/**
 * A receipt printer reached over TCP, USB or Bluetooth. No printer is attached here: the
 * connection never opens and every send reports -1.
 */
public class PrinterInstance {
    public PrinterInstance(String ip, int port, Handler handler) {
    }

    public PrinterInstance(Context context, UsbDevice device, Handler handler) {
    }

    public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
    }

    public void init() {
    }

    public boolean isConnected() {
        return false;
    }

    public void openConnection() {
    }

    public void closeConnection() {
    }

    /** Sends raw bytes; returns the count sent, or -1 when the printer is not connected. */
    public int sendByteData(byte[] data) {
        return -1;
    }

    /** Cuts the paper (ESC/POS GS V 1). */
    public void cutPaper() {
        sendByteData(new byte[]{0x1D, 0x56, 0x01});
    }

    /** Kicks each chosen cash drawer (ESC/POS ESC p, pins 2 and 5). */
    public void openCashbox(boolean drawer1, boolean drawer2) {
        if (drawer1) {
            sendByteData(new byte[]{0x1B, 0x70, 0x00, 0x32, 0x32});
        }
        if (drawer2) {
            sendByteData(new byte[]{0x1B, 0x70, 0x01, 0x32, 0x32});
        }
    }

    public int printImage(Bitmap bitmap) {
        return -1;
    }

    public int printImage(Bitmap bitmap, int printerType) {
        return -1;
    }
}
