package com.jalrorex.tasks.interfaces;

/**
 * Save callback that can also report a customer creation failure.
 */
public interface SaveTransactionCallbackWithCustomerError extends TaskCallBackWithResults {
    /**
     * Called if an error occurs while trying to save customer information.
     */
    void onCustomerCreationFailed();
}
