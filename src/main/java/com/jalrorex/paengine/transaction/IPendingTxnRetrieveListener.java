package com.jalrorex.paengine.transaction;

/**
 * Interface for pending transaction retrieved callback
 */
public interface IPendingTxnRetrieveListener {
    /**
     * Receives the number of pending offline transactions that was retrieved, passed as a
     * primitive long that is never null.
     */
    void onPendingTxnRetrieved(long pendingCount);
}
