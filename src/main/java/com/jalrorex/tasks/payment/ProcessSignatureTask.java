/*
 * Sends a captured signature for an existing receipt transaction through the sale service in the
 * background and returns the service response.
 */
package com.jalrorex.tasks.payment;

import android.graphics.Bitmap;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.paengine.tasks.core.AbstractPATask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class ProcessSignatureTask extends AbstractPATask {

	private ISaleService saleService;
	private Receipt receipt;
	private Bitmap signatureBitmap;

	public ProcessSignatureTask(Receipt receipt, ReceiptTransaction transaction,
								ISaleService cuSaleHelper, Bitmap signatureBitmap,
								TaskCallBackWithResponse callBack) {
		this.mCallBack = callBack;
		this.mTransaction = transaction;
		this.signatureBitmap = signatureBitmap;
		this.saleService = cuSaleHelper;
		this.receipt = receipt;
	}


	@Override
	protected TransactionResponse doInNabAppBackground() throws Exception {
		TransactionResponse transactionResponse = saleService.processSignature(receipt, mTransaction, signatureBitmap);
		// The bitmap is recycled after the upload, so the caller must not draw or reuse it once
		// the task has run; a null bitmap is passed to the service and skipped here.
		if(signatureBitmap != null) {
			signatureBitmap.recycle();
		}
		return transactionResponse;
	}


}
