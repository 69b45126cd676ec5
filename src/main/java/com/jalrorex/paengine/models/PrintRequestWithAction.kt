/*
 * Bundles a receipt transaction, a receipt, optional task hooks and a response callback with the
 * print settings that the base PrintRequest takes.
 */
package com.jalrorex.paengine.models

import android.graphics.Bitmap
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.interfaces.IAction
import com.jalrorex.printer.PrintRequest
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

class PrintRequestWithAction @JvmOverloads constructor(
    val transaction: ReceiptTransaction? = null,
    val receipt:Receipt? = null,
    copies_: Int = 1,
    printer: Printer? = null,
    isCopy_: Boolean = false,
    val taskStartAction: IAction? = null,
    val taskCompleteAction: IAction? = null,
    val taskHandleResponseAction: IAction? = null,
    val taskCallback: TaskCallBackWithResponse? = null,
    bitmap: Bitmap? = null,
    isPreview: Boolean = false,
    isRetry:Boolean = false
): PrintRequest(bitmap,copies_,printer,isPreview,isCopy_,isRetry) {

}
