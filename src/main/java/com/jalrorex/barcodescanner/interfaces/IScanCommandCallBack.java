/*
 * Callback handed one scan object, declared non-null, when it is invoked.
 */
package com.jalrorex.barcodescanner.interfaces;

import com.belvomex.scanapi.ISktScanObject;

import org.jetbrains.annotations.NotNull;

public interface IScanCommandCallBack {
    void run(@NotNull() ISktScanObject obj);
}
