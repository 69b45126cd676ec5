package com.jalrorex.paengine.transaction;

/**
 * Interface for adjust tips transaction retrieved callback
 */
public interface IAdjustTipsTxnRetrieveListener {
    /**
     * Called with the id of the transaction whose tips are to be adjusted; the id is a long, so no
     * null case reaches the listener.
     */
    void onAdjustTipsTxnRetrieved(long txnId);
}
