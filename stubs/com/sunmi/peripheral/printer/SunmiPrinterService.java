// Stand-in for the Sunmi printer library (a device SDK not served by any registry): the built-in printer's service.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;

/** The built-in printer's service, handed to {@link InnerPrinterCallback#onConnected} once bound. */
public interface SunmiPrinterService {
    void printerInit(InnerResultCallback callback);

    void printText(String text, InnerResultCallback callback);

    void printBitmap(Bitmap bitmap, InnerResultCallback callback);
}
