/*
 * Submits the current tip for a receipt transaction through the sale service in the background and
 * returns its response.
 */
package com.jalrorex.tasks.payment;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.paengine.tasks.core.AbstractPATask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class ProcessTipTask extends AbstractPATask {

	private ISaleService saleService;
	Receipt receipt;

	public ProcessTipTask(TaskCallBackWithResponse callBack, Receipt receipt, ReceiptTransaction transaction,
                          ISaleService ISaleService) {
		this.mCallBack = callBack;
		this.mTransaction = transaction;
		this.saleService = ISaleService;
		this.receipt = receipt;
	}

    public void setIgnoreDuplicateTransaction(boolean ignoreDuplicateTransaction) {
        this.ignoreDuplicateTransaction = ignoreDuplicateTransaction;
    }

    /**
     * False unless the setter is called before the task runs; it is forwarded as the last argument
     * of processCurrentTip.
     */
    private boolean ignoreDuplicateTransaction;

	@Override
	protected TransactionResponse doInNabAppBackground() throws Exception {
		// The third and fourth arguments are always false and null for this task.
		return saleService.processCurrentTip(receipt, mTransaction, false, null, ignoreDuplicateTransaction);
	}

}
