/*
 * Contract for saving the results of a finished sale. That covers the transaction with its
 * customer, tips, signature data and a signature image, and tips added after completion. Results
 * are reported either through TaskCallBack types or to an IProcessingActivity view. setSaleService
 * hands the implementation an ISaleService. The wrapping method adapts an IProcessingActivity into
 * a TaskCallBackWithResponse.
 */
package com.jalrorex.paengine.interfaces

import android.graphics.Bitmap

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.presentation.views.interfaces.IProcessingActivity
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

interface ITransactionServicePost {
    fun saveTransaction(callback: TaskCallBack?, receiptTransaction: ReceiptTransaction?, customer: Customer?)

    fun saveTips(view: IProcessingActivity?, mRequestReceipt: Receipt?, signature: ReceiptTransaction?)

    fun saveSignature(view: IProcessingActivity?, mRequestReceipt: Receipt?, signature: ReceiptTransaction?, signatureBitmap: Bitmap?)

    /**
     * Suspending, so it must be called from a coroutine; ignoreDuplicateTransaction defaults to false for
     * callers that leave it out.
     */
    suspend fun saveTipWithSignature(view: IProcessingActivity?, mRequestReceipt: Receipt?, signature: ReceiptTransaction?, signatureBitmap: Bitmap?, ignoreDuplicateTransaction: Boolean = false)

    /**
     * This variant reports through a TaskCallBackWithResponse instead of a view, so it can be used
     * without an IProcessingActivity.
     */
    fun saveTipsAfterTransactionComplete(mReader: ReceiptTransaction?, callback: TaskCallBackWithResponse?)

    fun setSaleService(saleService: ISaleService?)

    /**
     * The parameter is nullable but the declared return type is not, so implementations must
     * return a callback even when given null.
     */
    fun wrapProcessingActivityCallbacksWithTransactionResponseCallbacks(callback: IProcessingActivity?): TaskCallBackWithResponse
}
