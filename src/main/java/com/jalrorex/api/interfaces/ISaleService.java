/*
 * Declares the sale-processing contract: cash, credit card, virtual terminal, pre-authorization,
 * void, refund, tip, signature and reversal operations. Each takes a request object, or a receipt
 * with its transaction, and returns a TransactionResponse that may be null for most members. It
 * extends IOfflineSaleService, so an implementation must also provide those members. Many members
 * are deprecated and take long positional argument lists, and they sit beside request-object
 * overloads of the same names (processCashSale, processCreditCardSale, processPreauth,
 * processSignature), so the compiler picks one by argument types. Only validateCard has a body.
 */
package com.jalrorex.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.PreAuthAdjustRequest;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.RefundRequest;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.TipsSignRequest;
import com.jalrorex.api.model.VoidRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service which handles saving transactions to the database, credit card processing
 */
public interface ISaleService extends IOfflineSaleService {
    /**
     * Callers must handle both a null response and a thrown NabException; the interface itself
     * states no order in which these calls must be made.
     */
    @Nullable
    TransactionResponse processCashSale(PaymentRequest request) throws NabException;
    @Nullable
    TransactionResponse processCreditCardSale(PaymentRequest request) throws NabException;
    @Nullable
    TransactionResponse processVtSale(PaymentRequest request) throws NabException;


    /**
     * The two int listener ids sit side by side, and so do several String parameters across the
     * list, so arguments swapped by position still compile; check each argument against its
     * parameter name.
     */
    @Deprecated
    @Nullable
    ReceiptResponse createReceipt(ReceiptTransaction tx, Receipt receipt, String customerName, boolean hasFocusAttachedItem, String mode,
                                  int fixInventoryListenerID, int custInventoryListenerId, String backupId, boolean isBackupTransaction, RecurringInvoice recurringInvoice, boolean usePartialPayment, String CAEnsureRequest, TicketTab ticketTab, boolean isRefund);

    /**
     * Process Pre-Authorization on Credit Card transactions
     */
    @Nullable
    TransactionResponse processPreauth(PaymentRequest paymentRequest) throws NabException;

    /**
     * No checked exception is declared, unlike the sale methods, so a failure reaches the caller
     * only through the nullable response or an unchecked exception.
     */
    @Nullable
    TransactionResponse processVoid(final VoidRequest request);

    /**
     * The request is NonNull and the result is not marked Nullable, unlike most siblings;
     * processTips below follows the same pattern.
     */
    TransactionResponse processSignature(@NonNull SignRequest request);

    TransactionResponse processTips(@NonNull TipsRequest request);
    /**
     * Takes the same PreAuthCompleteRequest type as processPreAuthComplete, so which of the two a
     * caller uses cannot be told from the argument alone.
     */
    @Nullable
    TransactionResponse processTipByPreAuthComplete(PreAuthCompleteRequest preAuthCompleteRequest);
    /**
     * Both this method and processRefund take a RefundRequest and throw NabException; choosing
     * between them is left to the caller.
     */
    @Nullable
    TransactionResponse processRefundAch(RefundRequest request) throws NabException;

    /**
     * Process refund on CreditCard sales
     */
    @Nullable
    TransactionResponse processRefund(RefundRequest request) throws NabException;
    @Nullable
    TransactionResponse processPreAuthComplete(PreAuthCompleteRequest request);

    /**
     * Deprecated overload of the fourteen-argument createReceipt that takes its details from a
     * PaymentRequest instead.
     */
    @Deprecated
    @Nullable
    ReceiptResponse createReceipt(ReceiptTransaction tx, PaymentRequest request);

    /**
     * The card token is passed as a long while the cvc is a String; the customer is given both as
     * an id string and as a Customer object.
     */
    @Nullable
    TransactionResponse processCitiCCSale(Receipt receipt, long token, String cvc, CreditCard creditCard, Money discount, boolean isPayAtTable, boolean isPartialPayment, String customerId, Customer customer) throws NabException;

    /**
     * Deprecated overload that takes the signature as a Bitmap, instead of wrapping it in a
     * SignRequest.
     */
    @Deprecated
    @Nullable
    TransactionResponse processSignature(Receipt receipt, ReceiptTransaction transaction, Bitmap signature);

    /**
     * amountDue is a String while tenderedAmount and changeDue are Money, so the due amount is not
     * type-checked as money.
     */
    @Deprecated
    TransactionResponse processCashSale(Receipt receipt, Money discount, Money tenderedAmount, Money changeDue, boolean useStamps, String stampCaId, boolean localPrint, String tableNum, String amountDue, boolean showDialog, TicketTab ticketTab, PaymentInfo paymentInfo, Customer customer) throws NabException;

    /**
     * This overload and the next one differ only in parameter count and types, seven against
     * fifteen, which is how calls resolve between them.
     */
    @Deprecated
    @Nullable
    TransactionResponse processCreditCardSale(final Receipt fullReceipt, final CreditCard newCreditCard, Money discountRemaining, Money giftCardApplied, RecurringPayment recurringPayment, TicketTab ticketTab, PaymentInfo paymentInfo) throws NabException;

    @Deprecated
    TransactionResponse processCreditCardSale(Receipt fullReceipt, CreditCard cc, final Money discount, Money giftCardApplied, String paymentType, final boolean usePartialPayment, boolean useStamps, boolean localPrint, boolean showDialog, String tableNum, RecurringPayment recurringPayment, String transactionId, TicketTab ticketTab, PaymentInfo paymentInfo, Customer customer) throws NabException;

    /**
     * Deprecated preauth taking the cvc as a separate String beside the CreditCard object.
     */
    @Deprecated
    TransactionResponse processPreauth(Receipt fullReceipt, CreditCard newCreditCard, Money discountRemaining, String cvc, boolean isPayAtTable, boolean flatRateEnabled, String transactionId, String paymentType, TicketTab ticketTab, PaymentInfo paymentInfo) throws NabException;

    @Deprecated
    @Nullable
    ReceiptResponse updateExistingReceipt(Receipt receipt);

    /**
     * Builds a CreditCard from raw text fields; the validate flag decides whether checking is
     * requested, and any failure comes back as NabException.
     */
    @Deprecated
    CreditCard newCreditCard(String creditCardNumber, String expDate, String cardHolderZipCode, String streetNumber, String securityCode, boolean validate) throws NabException;

    @Deprecated
    @Nullable
    Money getTipAmount(ReceiptTransaction receiptTransaction);

    /**
     * Line items arrive as a raw JSONArray, so their shape is not checked at compile time.
     */
    @Deprecated
    @Nullable
    ReceiptResponse addLineItemsToReceipt(Receipt receipt, JSONArray lineItems);

    @Deprecated
    @Nullable
    ReceiptResponse updateCartDiscountIntoReceipt(Receipt receipt);

    @Deprecated
    @Nullable
    ReceiptResponse updateServiceFeeIntoReceipt(Receipt receipt);

    /**
     * Reports its outcome as a boolean rather than a response object, as the set methods below do.
     */
    @Deprecated
    boolean processInvoiceNumber(Receipt receipt, String invoiceNum);

    /**
     * Carries the same external-notification flag and customer transaction id as
     * sendCancelWebhookNotification, plus the ignore-duplicate flag used by processReverse.
     */
    @Deprecated
    TransactionResponse processCurrentTip(Receipt receipt, ReceiptTransaction transaction, boolean externalNotificationRequired, String customerTransactionId, boolean ignoreDuplicateTransaction);

    @Deprecated
    boolean setEmails(ReceiptTransaction tx, ArrayList<String> emails);

    @Deprecated
    boolean setCustomer(ReceiptTransaction tx, Receipt cart, Customer customer, ArrayList<String> emails);

    @Deprecated
    boolean setTipPercent(ReceiptTransaction tx, BigDecimal tipRate);

    @Deprecated
    boolean setTipAmount(ReceiptTransaction tx, Money tipAmount);

    /**
     * discount and usePartialPayment are passed alongside the receipt; a null result must be
     * handled by the caller.
     */
    @Deprecated
    @Nullable
    Receipt createOrModifyReceipt(Receipt receipt, Money discount, boolean usePartialPayment);

    @Deprecated
    @Nullable
    TransactionResponse.ResponseCode parseResponseCode(JSONObject mostRecentTransaction);

    /**
     * The external notification flag and the customer transaction id are sent with the cancel;
     * may return null.
     */
    @Nullable
    TransactionResponse sendCancelWebhookNotification(TransactionMode transactionMode, boolean externalNotificationRequired, String customerTransactionId);

    /**
     * Not marked Nullable, unlike processTips' close relative processTipByPreAuthComplete.
     */
    TransactionResponse processTipsWithSignature(TipsSignRequest tipsSignRequest);

    /**
     * ignoreDuplicateTransaction is sent with the reversal as its ignore-duplicate flag; may return
     * null.
     */
    @Nullable
    TransactionResponse processReverse(ReceiptTransaction transaction, String comment, boolean ignoreDuplicateTransaction);

    /**
     * Nullable like the other pre-auth calls; no checked exception is declared.
     */
    @Nullable
    TransactionResponse processPreAuthAdjust(PreAuthAdjustRequest request);

    /**
     * Applies tips to several transactions in one request; a request body kept from an earlier
     * failed batch is sent again as it is.
     */
    TransactionResponse processBatchTips(List<TransactionInfo> transactionInfos, String ticketIDAndTipAmountsInCentsFormat);

    /**
     * Checks a read card with the host before it is charged, and keeps the host's answer in the
     * card's first100TOR map. The host offers no check of a card apart from the charge itself, so
     * no check is made and null is returned; the card is then checked by the sale.
     */
    @Nullable
    default TransactionResponse.ResponseCode validateCard(Context context, CreditCard card, boolean showDialog) {
        // The default ignores context, card and showDialog and always returns null, so callers
        // must treat null as no result; an implementation may override it.
        return null;
    }
}
