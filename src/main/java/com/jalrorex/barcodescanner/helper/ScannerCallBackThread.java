/*
 * Opens the scan API away from the caller's thread: run() calls Open with a null argument and
 * hands the returned result code to the callback, still on this worker thread.
 */
package com.jalrorex.barcodescanner.helper;

import com.belvomex.scanapi.ISktScanApi;

public class ScannerCallBackThread extends Thread {
    private ISktScanApi scanApi;
    private ScannerCallBackThread.ICallback callback;

    public ScannerCallBackThread(ISktScanApi scanApi, ScannerCallBackThread.ICallback callback) {
        this.scanApi = scanApi;
        this.callback = callback;
    }

    @Override
    public void run() {
        long r = this.scanApi.Open(null);
        this.callback.completed(r);
    }

    public interface ICallback {
        void completed(long result);
    }
}
