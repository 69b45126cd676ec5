/*
 * Print request that also carries flags about where a receipt print came from and whether it is
 * the merchant copy. Copies, printOpenTab and displayPrintDlg go to PrintRequest, and the other
 * arguments are passed as null or false.
 */
package com.jalrorex.printer.model

import com.jalrorex.printer.PrintRequest

class ReceiptOptionInfo @JvmOverloads constructor(
    copies: Int = 1,
    printOpenTab: Boolean = false,
    displayPrintDlg: Boolean = false,
    @JvmField val isFromReceiptOptions: Boolean = false,
    @JvmField val isFromTransDetails: Boolean = false,
    @JvmField var isMerchantCopy: Boolean = false,
    @JvmField var shouldSplitCustomerVsMerchantCopy: Boolean = false
) : PrintRequest(null, copies, null, false, printOpenTab, displayPrintDlg) {

    /**
     * Derived from isMerchantCopy, so every instance is exactly one of merchant or customer copy.
     */
    val isCustomerCopy: Boolean get() = !isMerchantCopy
}
