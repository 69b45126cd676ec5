/*
 * Runs payment tasks and holds their collaborators: the core activity, the sale service, a task
 * callback and a transaction response callback. Each collaborator has a getter and a setter. A
 * payment starts either from a prepared PaymentRequest or from a receipt, card, pay and
 * transaction modes, an additional tip amount and payment info, with or without an explicit
 * service and callbacks.
 */
package com.jalrorex.paengine.sale.interfaces;

import android.content.Context;

import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.PayMode;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.paengine.interfaces.IPACoreActivity;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public interface IPASaleHelper {

    void executePaymentTask(PaymentRequest request);

    void executePaymentTask(PaymentRequest request, ISaleService saleService,
                            TaskCallBackWithResponse taskCallBack, ITransactionResponseCallback transactionResponseCallack);

    void executePaymentTask(Receipt receipt, CreditCard creditCard, PayMode payMode, TransactionMode transactionMode, Money additionalTipAmount, PaymentInfo paymentInfo
            , ISaleService saleService, boolean isManualEntry, TaskCallBackWithResponse taskCallBack, Context context);

    /**
     * Same as the form above, plus a response callback passed just before the Context.
     */
    void executePaymentTask(Receipt receipt, CreditCard creditCard, PayMode payMode, TransactionMode transactionMode, Money additionalTipAmount, PaymentInfo paymentInfo
            , ISaleService saleService, boolean isManualEntry, TaskCallBackWithResponse taskCallBack, ITransactionResponseCallback transactionResponseCallack, Context context);

    IPACoreActivity getPACoreActivity();

    ISaleService getSaleService();

    TaskCallBackWithResponse getTaskCallback();

    ITransactionResponseCallback getTransactionResponseCallback();

    /**
     * This getter is separate from getTaskCallback, and the interface gives it no setter.
     */
    TaskCallBackWithResponse getTxnTaskCallback();

    void setPACoreActivity(IPACoreActivity coreActivity);

    void setSaleService(ISaleService saleService);

    void setTaskCallback(TaskCallBackWithResponse taskCallBack);

    void setTransactionResponseCallback(ITransactionResponseCallback receiptTransactionResponse);
}
