/*
 * Turns a payment request, or a receipt plus card, into a configured PAProcessPaymentTask and
 * starts it. The overloads that take callbacks store the sale service and both callbacks in fields
 * first. Every task reports through mTxnTaskCallback, which reads those fields only when an event
 * arrives, so a later call or setter redirects events from a task that is still running.
 * applyPaymentInfo copies the payment info's note, flags and ids onto the task in both build
 * paths.
 */
package com.jalrorex.paengine.sale.services;

import android.content.Context;

import com.jalrorex.api.CartApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.paengine.interfaces.IPACoreActivity;
import com.jalrorex.paengine.sale.interfaces.IPASaleHelper;
import com.jalrorex.paengine.sale.interfaces.ITransactionResponseCallback;
import com.jalrorex.paengine.tasks.payment.PAProcessPaymentTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

/**
 * Runs a sale payment as a PAProcessPaymentTask with the sale service given, and reports it back:
 * start, end and the response to the task callback, the response sorted by its code (approved,
 * declined, duplicate, referral or other) to the transaction response callback.
 */
public class PASaleHelper implements IPASaleHelper {

    /**
     * This is the log tag for the request dump in executePaymentTask.
     */
    private static final String TAG = "PASaleHelper";

    /**
     * It supplies the context for tasks built from a request. With the no-argument constructor it
     * stays null, and such tasks get a null context.
     */
    protected IPACoreActivity mPACoreActivity;
    /**
     * The request-only overload uses whatever service is stored here. Only the callback-taking
     * overloads and setSaleService change it.
     */
    protected ISaleService mSaleService;
    protected TaskCallBackWithResponse mTaskCallBack;
    protected ITransactionResponseCallback mTransactionResponseCallback;
    /**
     * Set while an offline batch runs, so that a second batch is not started.
     */
    protected boolean mIsPaymentProcessing;

    /**
     * Handed to every payment task: passes start, end and cancel on to the task callback, and the
     * response to the transaction response callback and then to the task callback.
     */
    protected final TaskCallBackWithResponse mTxnTaskCallback = new TaskCallBackWithResponse() {
        @Override
        public void taskStart() {
            // Each forward checks the field at call time, so a callback set or cleared after the
            // task started decides who hears.
            if (mTaskCallBack != null) {
                mTaskCallBack.taskStart();
            }
        }

        @Override
        public void taskComplete() {
            if (mTaskCallBack != null) {
                mTaskCallBack.taskComplete();
            }
        }

        @Override
        public void taskCancelled() {
            if (mTaskCallBack != null) {
                mTaskCallBack.taskCancelled();
            }
        }

        @Override
        public void handleResponse(Object response) {
            // Only TransactionResponse objects are sorted; any other response reaches only the
            // task callback. The transaction callback hears first, before the task callback.
            if (mTransactionResponseCallback != null && response instanceof TransactionResponse) {
                notifyTransactionResponse((TransactionResponse) response);
            }
            if (mTaskCallBack != null) {
                mTaskCallBack.handleResponse(response);
            }
        }
    };

    public PASaleHelper() {
    }

    public PASaleHelper(IPACoreActivity coreActivity) {
        mPACoreActivity = coreActivity;
    }

    public PASaleHelper(IPACoreActivity coreActivity, ITransactionResponseCallback callback) {
        mPACoreActivity = coreActivity;
        mTransactionResponseCallback = callback;
    }

    /**
     * Callers have already checked mTransactionResponseCallback for null. The raw response always
     * goes out, followed by exactly one outcome handler.
     */
    private void notifyTransactionResponse(TransactionResponse response) {
        mTransactionResponseCallback.handleTransactionResponseReceived(response);
        TransactionResponse.ResponseCode code = response.getResponseCode();
        // Approval is decided by TransactionUtil, not by the code alone. It is checked first, so a
        // response counted as approved never reaches the Declined, Duplicate or Referral branches.
        if (TransactionUtil.isTransactionApproved(response)) {
            mTransactionResponseCallback.handleTransactionApproved();
        } else if (code == TransactionResponse.ResponseCode.Declined) {
            mTransactionResponseCallback.handleTransactionDeclined();
        } else if (code == TransactionResponse.ResponseCode.Duplicate) {
            mTransactionResponseCallback.handleTransactionDuplicate();
        } else if (code == TransactionResponse.ResponseCode.Referral) {
            mTransactionResponseCallback.handleTransactionReferral();
        } else {
            // Every code not matched above ends up here, including a null code.
            mTransactionResponseCallback.handleOtherTransactionResponseCode(code);
        }
    }

    private Context getActivityContext() {
        // Returns null when no core activity was given; the task then gets a null context.
        return mPACoreActivity != null ? mPACoreActivity.getContext() : null;
    }

    @Override
    public void executePaymentTask(PaymentRequest request) {
        NABLog.d(TAG, "executePaymentTask " + request);
        // Preauth wins when both flags are set. With neither flag set, the task runs as a plain
        // sale.
        TransactionMode transactionMode = request.isPreauthSale() ? TransactionMode.PREAUTH
                : request.isCITISale() ? TransactionMode.CITI : TransactionMode.SALE;
        // This overload changes none of the fields, so the service and callbacks from the last
        // setter or overload apply.
        PAProcessPaymentTask task = new PAProcessPaymentTask(getActivityContext(), mTxnTaskCallback,
                request.getPayMode(), transactionMode, mSaleService);
        task.setReceipt(request.getReceipt());
        task.setCreditCard(request.getCreditCard());
        // A card request built without an amount (checkout, keyed entry) charges the cart's total
        // as Validator measures it: with the service fee, unless a debit card pays.
        Money charge = request.getChargeAmount();
        // A request that carries a receipt, or whose pay mode is not credit, keeps a null charge
        // here.
        if (charge == null && request.getPayMode() == PayMode.CREDIT && request.getReceipt() == null) {
            charge = CartApi.getTotal(!request.isDebitCard() && CartApi.isServiceFeeEnabled());
        }
        task.setChargeAmount(charge);
        task.setTipAmount(request.getTipAmount());
        task.setTenderedAmount(request.getTenderAmount());
        task.setTicketTab(request.getTicketTab());
        task.setRecurringPayment(request.getRecurringPayment());
        task.linkedCustomer = request.getCustomer();
        task.setSoldByOverride(request.getSoldByOverride());
        task.setOrderName(request.getOrderName());
        task.setOrderType(request.getOrderType());
        // The note, duplicate and funding flags, plan and BRIC come only from the payment info;
        // none of the setters above touch them.
        applyPaymentInfo(task, request.getPaymentInfo());
        // The task's start, end and response come back through mTxnTaskCallback.
        task.execute();
    }

    @Override
    public void executePaymentTask(PaymentRequest request, ISaleService saleService,
                                   TaskCallBackWithResponse taskCallBack, ITransactionResponseCallback transactionResponseCallack) {
        // These are stored before the call below, which reads mSaleService and whose task callback
        // reads the other two fields.
        mSaleService = saleService;
        mTaskCallBack = taskCallBack;
        mTransactionResponseCallback = transactionResponseCallack;
        executePaymentTask(request);
    }

    @Override
    public void executePaymentTask(Receipt receipt, CreditCard creditCard, PayMode payMode, TransactionMode transactionMode,
                                   Money additionalTipAmount, PaymentInfo paymentInfo, ISaleService saleService,
                                   boolean isManualEntry, TaskCallBackWithResponse taskCallBack, Context context) {
        // Passes the stored transaction response callback, so the overload below writes the same
        // value back.
        executePaymentTask(receipt, creditCard, payMode, transactionMode, additionalTipAmount, paymentInfo, saleService,
                isManualEntry, taskCallBack, mTransactionResponseCallback, context);
    }

    /**
     * Charges what the receipt totals (cash: against the amount tendered on it), with the tip
     * given on top; a card entered by hand is marked keyed.
     */
    @Override
    public void executePaymentTask(Receipt receipt, CreditCard creditCard, PayMode payMode, TransactionMode transactionMode,
                                   Money additionalTipAmount, PaymentInfo paymentInfo, ISaleService saleService,
                                   boolean isManualEntry, TaskCallBackWithResponse taskCallBack,
                                   ITransactionResponseCallback transactionResponseCallack, Context context) {
        mSaleService = saleService;
        mTaskCallBack = taskCallBack;
        mTransactionResponseCallback = transactionResponseCallack;
        // KEYED is set on the caller's own card object before the task receives it.
        if (isManualEntry && creditCard != null) {
            creditCard.setInputType(InputType.KEYED);
        }
        PAProcessPaymentTask task = new PAProcessPaymentTask(context, mTxnTaskCallback, payMode, transactionMode, saleService);
        task.setReceipt(receipt);
        task.setCreditCard(creditCard);
        // With no receipt, the charge and tendered amount stay unset on the task. For a cash sale,
        // getCashChargeAmount then treats the charge as zero, so only the tip is charged.
        if (receipt != null) {
            task.setChargeAmount(receipt.getReceiptTotal());
            task.setTenderedAmount(receipt.getTenderAmount());
        }
        // The tip is set whether or not there is a receipt.
        task.setTipAmount(additionalTipAmount);
        applyPaymentInfo(task, paymentInfo);
        task.execute();
    }

    /**
     * The task writes its flags back onto the payment info before it runs, so they are taken
     * from it here first.
     */
    private static void applyPaymentInfo(PAProcessPaymentTask task, PaymentInfo paymentInfo) {
        // The info is attached even when null. In that case the flag setters below are skipped and
        // the task keeps its defaults.
        task.setPaymentInfo(paymentInfo);
        if (paymentInfo != null) {
            task.setNote(paymentInfo.getNote());
            task.setIgnoreDuplicateTrans(paymentInfo.isIgnoreDuplicateTrans());
            task.setExternalNotificationRequired(paymentInfo.isExternalNotificationRequired());
            task.setCustomerTransactionId(paymentInfo.getCustomerTransactionId());
            task.setInvoiceNumber(paymentInfo.getInvoiceNumber());
            task.setInstantFunding(paymentInfo.isInstantFunding());
            task.setSplitTender(paymentInfo.isSplitTender());
            // A plan id of zero or less leaves the task's plan unset.
            if (paymentInfo.getPaymentPlanId() > 0) {
                task.setPlanId(paymentInfo.getPaymentPlanId());
            }
            // The BRIC for a CITI sale is set only when the info carries one.
            if (paymentInfo.getPaymentBRIC() != null) {
                task.setBricForCiti(paymentInfo.getPaymentBRIC());
            }
        }
    }

    @Override
    public IPACoreActivity getPACoreActivity() {
        return mPACoreActivity;
    }

    @Override
    public ISaleService getSaleService() {
        return mSaleService;
    }

    @Override
    public TaskCallBackWithResponse getTaskCallback() {
        return mTaskCallBack;
    }

    @Override
    public ITransactionResponseCallback getTransactionResponseCallback() {
        return mTransactionResponseCallback;
    }

    @Override
    public TaskCallBackWithResponse getTxnTaskCallback() {
        // The same forwarding callback is handed to every task this helper builds.
        return mTxnTaskCallback;
    }

    @Override
    public void setPACoreActivity(IPACoreActivity coreActivity) {
        // The setters below also affect tasks already running, because mTxnTaskCallback reads the
        // fields when each event arrives.
        mPACoreActivity = coreActivity;
    }

    @Override
    public void setSaleService(ISaleService saleService) {
        mSaleService = saleService;
    }

    @Override
    public void setTaskCallback(TaskCallBackWithResponse taskCallBack) {
        mTaskCallBack = taskCallBack;
    }

    @Override
    public void setTransactionResponseCallback(ITransactionResponseCallback receiptTransactionResponse) {
        mTransactionResponseCallback = receiptTransactionResponse;
    }
}
