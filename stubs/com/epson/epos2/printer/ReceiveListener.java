// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): told the result of a sent job.
package com.epson.epos2.printer;

/** Told the result of a job sent with {@link Printer#sendData(int)}. */
public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
