package com.tortebex.easylink.Transmit;

/**
 * Callback interface for Comm
 */
public interface RkiCallback {

    /**
     * The connect path passes null here.
     */
    void onSuccess(byte[] response);

    /**
     * Checked before every connect attempt.
     */
    boolean isNetworkEnable();

    void onFailed(int code);
}
