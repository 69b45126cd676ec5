package com.jalrorex.api.transaction.factory;

import com.jalrorex.api.interfaces.ITransactionService;
import com.jalrorex.api.interfaces.ITransactionServiceCore;

/**
 * Hands out the transaction service of the running mode: the server one in live mode, the local
 * one in test drive, and the offline one for offline sales.
 */
public interface TransactionServiceFactory {
    ITransactionService getTransactionService();

    /**
     * True gives the server service, false the local test drive service.
     */
    ITransactionService getTransactionService(boolean isLiveMode);

    /**
     * True gives the offline sales service.
     */
    ITransactionServiceCore getTransactionServiceCore(boolean isOfflineMode);

    /**
     * Chooses between offline and online as well as between live and test drive.
     */
    ITransactionServiceCore getTransactionServiceCore(boolean isOfflineMode, boolean isLiveMode);
}
