// Stand-in for the Sunmi printer library (a device SDK not served by any registry): the result of one print call.
package com.sunmi.peripheral.printer;

/** Result of one call to the printer service. */
public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);
}
