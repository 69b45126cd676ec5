/*
 * Subclass of the print SDK's PrinterInstance that keeps its network, USB and Bluetooth
 * constructors but replaces image printing. Each bitmap is converted by the local
 * Utils.bitmap2PrinterBytes and sent with sendByteData, whose int result is returned.
 */
package com.jalrorex.printer.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import com.jalrorex.printer.pos.util.Utils;

public class PrinterInstance extends com.android.print.sdk.PrinterInstance {

    public static final String TAG = "PrinterInstance";

    public PrinterInstance(String ip, int port, Handler handler) {
        super(ip, port, handler);
    }

    public PrinterInstance(Context context, UsbDevice device, Handler handler) {
        super(context, device, handler);
    }

    public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
        super(context, device, handler);
    }

    @Override
    public int printImage(Bitmap bitmap) {
        // The single-argument overload converts with printer type 0.
        byte[] src = Utils.bitmap2PrinterBytes(bitmap, 0);
        return sendByteData(src);
    }

    @Override
    public int printImage(Bitmap bitmap, int printerType) {
        byte[] src = Utils.bitmap2PrinterBytes(bitmap, printerType);
        return sendByteData(src);
    }
}
