/*
 * Default forms of the sale-service operations, taking the service as their first argument.
 * Request-based calls are unpacked into the service's long positional overloads; the one
 * argument-list preauth is packed into a PaymentRequest instead. Tips are set and then applied in
 * a fixed order, and the combined tip-and-signature call gates the signature on the tip's outcome.
 * Receipt changes all go through one update path, which never returns null.
 */
package com.jalrorex.api.helpers;

import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.TipsSignRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionType;

import org.json.JSONArray;

/**
 * The shared forms of the {@link ISaleService} operations that a sale service does not implement
 * itself. Each one hands the call to the service's own form of the same operation: a request
 * object is unpacked into the argument-list overload, an argument list is packed into a
 * {@link PaymentRequest}, tips and signatures go through the current-tip and bitmap signature
 * calls, and receipt updates are sent as a whole receipt update.
 */
public final class SaleOperations {

    /**
     * Only static members; no instance is made.
     */
    private SaleOperations() {
    }

    /**
     * Arguments are matched by position against the service overload, and several neighbours share
     * a type (several booleans, several Strings). A reordering there compiles here unchanged and
     * must be mirrored by hand.
     */
    public static TransactionResponse processCashSale(ISaleService service, PaymentRequest request) throws NabException {
        return service.processCashSale(request.getReceipt(), request.getChargeAmount(), request.getTenderAmount(),
                request.getTenderAmount(), request.isSplitTender(), request.getNote(),
                request.isExternalNotificationRequired(), request.getCustomerTransactionId(), request.getInvoiceNumber(),
                request.isIgnoreDuplicateTrans(), request.getTicketTab(), request.getPaymentInfo(), request.getCustomer());
    }

    /**
     * Unlike the cash form, this carries the tip, the instant-funding flag and the recurring
     * payment; the customer goes in the last position.
     */
    public static TransactionResponse processCreditCardSale(ISaleService service, PaymentRequest request) throws NabException {
        return service.processCreditCardSale(request.getReceipt(), request.getCreditCard(), request.getChargeAmount(),
                request.getTipAmount(), request.getNote(), request.isIgnoreDuplicateTrans(), request.isInstantFunding(),
                request.isSplitTender(), request.isExternalNotificationRequired(), request.getCustomerTransactionId(),
                request.getRecurringPayment(), request.getInvoiceNumber(), request.getTicketTab(),
                request.getPaymentInfo(), request.getCustomer());
    }

    /** A virtual terminal sale is a card sale of the keyed card the request carries. */
    public static TransactionResponse processVtSale(ISaleService service, PaymentRequest request) throws NabException {
        // Both paths reach the service's argument-list card sale with the same values.
        return processCreditCardSale(service, request);
    }

    public static TransactionResponse processCreditCardSale(ISaleService service, Receipt receipt, CreditCard creditCard,
                                                            Money chargeAmount, Money tipAmount,
                                                            RecurringPayment recurringPayment, TicketTab ticketTab,
                                                            PaymentInfo paymentInfo) throws NabException {
        // The literals fill, in order: note null, ignore-duplicate false, instant funding false,
        // split tender false, external notification false, customer transaction id null.
        // recurringPayment comes next, followed by a null invoice number, then the ticket tab and
        // payment info, and a null customer.
        return service.processCreditCardSale(receipt, creditCard, chargeAmount, tipAmount, null, false, false, false,
                false, null, recurringPayment, null, ticketTab, paymentInfo, null);
    }

    public static TransactionResponse processPreauth(ISaleService service, PaymentRequest request) throws NabException {
        // A preauth carries no tip, split-tender, recurring-payment or customer value; the
        // request's other fields are passed in the overload's order.
        return service.processPreauth(request.getReceipt(), request.getCreditCard(), request.getChargeAmount(),
                request.getNote(), request.isIgnoreDuplicateTrans(), request.isExternalNotificationRequired(),
                request.getCustomerTransactionId(), request.getInvoiceNumber(), request.getTicketTab(),
                request.getPaymentInfo());
    }

    public static TransactionResponse processPreauth(ISaleService service, Receipt receipt, CreditCard creditCard,
                                                     Money chargeAmount, String note, boolean ignoreDuplicateTransactions,
                                                     boolean externalNotificationRequired, String customerTransactionId,
                                                     String invoiceNumber, TicketTab ticketTab, PaymentInfo paymentInfo)
            throws NabException {
        // Goes the other way from the unpacking methods: payment info is given to the builder's
        // constructor and the rest are set on the builder. TransactionType.PREAUTH marks the built
        // request as a preauth.
        PaymentRequest request = new PaymentRequest.Builder(paymentInfo)
                .receipt(receipt)
                .creditCard(creditCard)
                .chargeAmount(chargeAmount)
                .note(note)
                .ignoreDuplicateTransactions(ignoreDuplicateTransactions)
                .externalNotificationRequired(externalNotificationRequired)
                .customerTransactionId(customerTransactionId)
                .invoiceNumber(invoiceNumber)
                .ticketTab(ticketTab)
                .transactionType(TransactionType.PREAUTH)
                .build();
        return service.processPreauth(request);
    }

    public static ReceiptResponse createReceipt(ISaleService service, ReceiptTransaction transaction, PaymentRequest request) {
        // Only the receipt, invoice number, recurring invoice, split-tender flag and ticket tab
        // come from the request. Every other position gets a fixed literal, so a caller cannot set
        // those through this form.
        return service.createReceipt(transaction, request.getReceipt(), "", false, "", 0, 0,
                request.getInvoiceNumber(), false, request.getRecurringInvoice(), request.isSplitTender(), "",
                request.getTicketTab(), false);
    }

    /** The tip is set on the transaction and then applied as the current tip. */
    public static TransactionResponse processTips(ISaleService service, TipsRequest request) {
        // processCurrentTip is given no amount, so setTipAmount must run first for the new tip to
        // be the one applied.
        service.setTipAmount(request.getTransaction(), request.getTipsAmount());
        return service.processCurrentTip(request.getReceipt(), request.getTransaction(),
                request.getExternalNotificationRequired(), request.getCustomerTransactionId(),
                request.getIgnoreDuplicateTrans());
    }

    public static TransactionResponse processSignature(ISaleService service, SignRequest request) {
        // Signature goes through the bitmap-taking overload with the request's receipt and
        // transaction.
        return service.processSignature(request.getReceipt(), request.getTransaction(), request.getSignBitmap());
    }

    /** The signature is sent only once the tip is approved; otherwise the tip result is returned. */
    public static TransactionResponse processTipsWithSignature(ISaleService service, TipsSignRequest request) {
        // Dispatches through the service, so an overriding processTips is used in place of the
        // default above.
        TransactionResponse tipsResponse = service.processTips(request.getTipsRequest());
        // A null tip result is returned as null. Any code other than Approved returns the tip
        // response unchanged, with no signature attempt.
        if (tipsResponse == null || tipsResponse.mResponseCode != TransactionResponse.ResponseCode.Approved) {
            return tipsResponse;
        }
        // After an approved tip, the caller sees only the signature's response, not the tip's.
        return service.processSignature(request.getSignRequest());
    }

    /** The cart holds the items, so the receipt is updated as a whole. */
    public static ReceiptResponse addLineItemsToReceipt(ISaleService service, Receipt receipt, JSONArray lineItems) {
        return updateReceipt(service, receipt);
    }

    /**
     * The discount is read from the receipt itself; nothing besides the receipt is passed to the
     * update.
     */
    public static ReceiptResponse updateCartDiscountIntoReceipt(ISaleService service, Receipt receipt) {
        return updateReceipt(service, receipt);
    }

    public static ReceiptResponse updateServiceFeeIntoReceipt(ISaleService service, Receipt receipt) {
        return updateReceipt(service, receipt);
    }

    private static ReceiptResponse updateReceipt(ISaleService service, Receipt receipt) {
        // A null reply from the service becomes an empty ReceiptResponse, so these three receipt
        // methods never return null to their callers.
        ReceiptResponse response = service.updateExistingReceipt(receipt);
        return response != null ? response : new ReceiptResponse();
    }
}
