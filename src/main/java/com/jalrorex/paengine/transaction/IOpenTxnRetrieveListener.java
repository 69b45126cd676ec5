package com.jalrorex.paengine.transaction;

/**
 * Interface for open transaction retrieved callback
 */
public interface IOpenTxnRetrieveListener {
    /**
     * Receives the id of the open transaction that was retrieved, passed as a primitive long that
     * is never null.
     */
    void onOpenTxnRetrieved(long txnId);
}
