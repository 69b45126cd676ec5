/*
 * Combines the processing-activity contract with the credit card base contract and adds three
 * outcome hooks: an error state, an approval with an optional class to open, and a decline.
 */
package com.jalrorex.paengine.interfaces;

import androidx.annotation.Nullable;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.presentation.views.interfaces.IProcessingActivity;

public interface ICreditCardProcessingActivity extends IProcessingActivity, ICreditCardProcessingActivityBase {

    void handleErrorState(TransactionResponse transactionResponse);

    void handlePaymentApproved(@Nullable TransactionResponse transactionResponse, @Nullable Class<?> classToOpenOnCompleted);

    void paymentDeclined();
}
