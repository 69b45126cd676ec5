/*
 * Receives the raw transaction response, one hook each for approved, declined, duplicate, referral
 * or any other response code, and a signal when a batch run finishes.
 */
package com.jalrorex.paengine.sale.interfaces;

import com.jalrorex.api.TransactionResponse;

public interface ITransactionResponseCallback {

    void handleOtherTransactionResponseCode(TransactionResponse.ResponseCode errorCode);

    void handleTransactionApproved();

    void handleTransactionDeclined();

    void handleTransactionDuplicate();

    void handleTransactionReferral();

    void handleTransactionResponseReceived(TransactionResponse response);

    void onBatchProcessComplete();
}
