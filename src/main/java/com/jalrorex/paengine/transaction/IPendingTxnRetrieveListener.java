package com.jalrorex.paengine.transaction;

/**
 * Interface for pending transaction retrieved callback
 */
public interface IPendingTxnRetrieveListener {
    /**
     * Receives the id of the pending transaction that was retrieved, passed as a primitive long
     * that is never null.
     */
    void onPendingTxnRetrieved(long txnId);
}
