/*
 * Joins the fragment helper, the transaction response callbacks and the offline sale helper into
 * one sale-screen contract. It adds a nullable card and receipt, a settable transaction response,
 * and flags for the processing, offline, referral, reversal and declined states.
 */
package com.jalrorex.paengine.interfaces;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.paengine.sale.interfaces.IPAOfflineSaleHelper;
import com.jalrorex.paengine.sale.interfaces.ITransactionResponseCallback;

import org.jetbrains.annotations.Nullable;

public interface ISaleFragmentHelper extends IFragmentHelper, ITransactionResponseCallback, IPAOfflineSaleHelper {

    @Nullable
    CreditCard getCreditCard();

    @Nullable
    Receipt getReceipt();

    boolean isPaymentProcessing();

    void setIsOfflineTransaction(boolean isOfflineTransaction);

    void setIsReferralResponse(boolean referralResponse);

    void setIsReversalTransaction(boolean isReversalTransaction);

    void setIsTransactionDeclined(boolean isTransactionDeclined);

    void setPaymentProcessing(boolean paymentProcessing);

    void setTransactionResponse(@Nullable TransactionResponse transactionResponse);

}
