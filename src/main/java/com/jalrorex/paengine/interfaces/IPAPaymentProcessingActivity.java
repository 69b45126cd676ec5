/*
 * Contract for a screen that drives card payment processing. It exposes the reader listener,
 * starts card processing with or without a manual-entry flag and receives approval data. It also
 * switches among the processing, contactless, approved, partially approved, declined and EMV error
 * views, and manages dialogs and modal or transparent overlays.
 */
package com.jalrorex.paengine.interfaces;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.domain.common.Money;
import com.jalrorex.presentation.views.interfaces.IProcessingActivity;
import com.jalrorex.reader.enums.ReaderStatus;
import com.jalrorex.reader.interfaces.IReaderListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IPAPaymentProcessingActivity {

    void closeAllModalView();

    void closeProgressDialog();

    @NotNull
    IReaderListener getReaderListener();

    void handleCreditCardPayment(@NotNull CreditCard creditCard);

    /**
     * An approval carries the response, the receipt, the receipt transaction, the sale time as a
     * long, a message, the manual-entry flag and the total amount, all marked non-null.
     */
    void handleTransactionApproval(@NotNull TransactionResponse transactionResponse, @NotNull Receipt receipt, @NotNull ReceiptTransaction receiptTransaction, long saleTime
            , @NotNull String message, boolean isManualEntry, @NotNull Money totalAmount);

    void removeAllTransparentView();

    void saveTransaction(@Nullable IProcessingActivity iProcessingActivity);

    void showApprovedView(@NotNull IProcessingActivity iProcessingActivity);

    void showContactlessView();

    void showDeclinedView();

    void showEmvErrorView();

    void showEmvRemovedEarlyView();

    void showPartialApprovedView(@NotNull ReceiptTransaction receiptTransaction);

    void showProcessingDialog(int title);

    void showProcessingView(@NotNull ReaderStatus readerStatus);

    void showRemoveCardOnEmvProcessingView();

    /**
     * This overload takes no manual-entry flag; how it relates to the two-argument form is left to
     * implementers.
     */
    void startCreditCardProcessing(@NotNull CreditCard creditCard);

    void startCreditCardProcessing(@NotNull CreditCard creditCard, boolean isManualEntry);
}
