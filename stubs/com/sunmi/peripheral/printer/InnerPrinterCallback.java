// Stand-in for the Sunmi printer library (a device SDK not served by any registry): told when the printer service binds.
package com.sunmi.peripheral.printer;

/** Told when the built-in printer's service connects or goes away. */
public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
