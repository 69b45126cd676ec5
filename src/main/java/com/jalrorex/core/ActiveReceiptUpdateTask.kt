package com.jalrorex.core

import com.jalrorex.api.ReceiptResponse
import com.jalrorex.api.model.Receipt

/**
 * Sends the given receipt to the sale service as an update of the existing receipt.
 */
class ActiveReceiptUpdateTask(
    private val activity: BaseReaderActivity,
    private val receipt: Receipt
) {
    /**
     * Blocking call on the sale service; callers should run it off the main thread.
     */
    fun run(): ReceiptResponse? {
        return activity.saleService.updateExistingReceipt(receipt)
    }
}
