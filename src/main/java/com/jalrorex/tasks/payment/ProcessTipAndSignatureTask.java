/*
 * Finishes a transaction that needs both a tip and a signature, choosing the path by transaction
 * type. A pre-authorization is completed in one request that carries the authorized amount, its
 * tip and the signature as Base64. Any other transaction sends the current tip first and the
 * signature second.
 */
package com.jalrorex.tasks.payment;

import android.graphics.Bitmap;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.helpers.OfflineSaleHelper;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.transaction.util.TransactionUtil;
import com.jalrorex.core.bitmap.BitmapExtKt;
import com.jalrorex.paengine.tasks.core.AbstractPATask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class ProcessTipAndSignatureTask extends AbstractPATask {

	private ISaleService saleService;
	Receipt receipt;
    private boolean ignoreDuplicateTransaction;
	private Bitmap signatureBitmap;
	/**
	 * Copied onto the completion request, and only on the pre-authorization path.
	 */
	boolean splitTender;

	public ProcessTipAndSignatureTask(TaskCallBackWithResponse callBack, Receipt receipt, ReceiptTransaction transaction,
                                      ISaleService ISaleService, Bitmap signatureBitmap, boolean splitTender) {
		this.receipt = receipt;
		this.mCallBack = callBack;
		this.mTransaction = transaction;
		this.signatureBitmap = signatureBitmap;
		this.saleService = ISaleService;
		this.splitTender = splitTender;
}

	public void setIgnoreDuplicateTransaction(boolean ignoreDuplicateTransaction) {
		this.ignoreDuplicateTransaction = ignoreDuplicateTransaction;
	}


	@Override
	protected TransactionResponse doInNabAppBackground() throws Exception {
		if(mTransaction instanceof ReceiptPreAuthTransaction){
			ReceiptPreAuthTransaction preAuth = (ReceiptPreAuthTransaction) mTransaction;
			PreAuthCompleteRequest preAuthCompleteRequest = new PreAuthCompleteRequest.Builder()
					.receipt(receipt)
					.transaction(preAuth)
					.preAuthAmount(preAuth.getAuthorizedAmount())
					.tipAmount(preAuth.getTipAmount())
					.isCardSale(preAuth.isCardSale())
					.signature(BitmapExtKt.toBase64String(signatureBitmap))
					.build();

			// splitTender is assigned as a field after build, since the builder chain shown does
			// not set it.
			preAuthCompleteRequest.splitTender = splitTender;
			return saleService.processPreAuthComplete(preAuthCompleteRequest);
		} else {
			TransactionResponse transactionResponse = saleService.processCurrentTip(receipt, mTransaction, false, null, ignoreDuplicateTransaction);
			Receipt offlineReceipt = null;
			// A tip response from an offline helper can carry an offline receipt. It is kept here
			// because the signature call below replaces transactionResponse.
			if (saleService instanceof OfflineSaleHelper && transactionResponse.mOfflineReceipt != null) {
				offlineReceipt = transactionResponse.mOfflineReceipt;
			}
			// The signature is sent only after an approved tip; a declined tip response is
			// returned as the result.
			if (TransactionUtil.isTransactionApproved(transactionResponse)) {
				transactionResponse  = saleService.processSignature(receipt, mTransaction, signatureBitmap);
			}
			// Restores the offline receipt onto the signature response so the caller still
			// receives it.
			if (offlineReceipt != null) {
				transactionResponse.mOfflineReceipt = offlineReceipt;
			}
			return transactionResponse;
		}
	}

}
