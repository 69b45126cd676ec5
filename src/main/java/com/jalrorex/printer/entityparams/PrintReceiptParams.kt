/*
 * Groups everything one receipt print needs into a single immutable value; only receiptOptionInfo
 * may be null.
 */
package com.jalrorex.printer.entityparams

import android.view.LayoutInflater
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.printer.model.ReceiptOptionInfo

data class PrintReceiptParams(
    val transaction: ReceiptTransaction,
    val printer: Printer,
    val isSplitTender: Boolean,
    val inflater: LayoutInflater,
    val receipt: Receipt,
    val receiptOptionInfo: ReceiptOptionInfo?
)
