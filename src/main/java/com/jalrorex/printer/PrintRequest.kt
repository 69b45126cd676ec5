/*
 * Holds the settings of one print job. @JvmOverloads gives Java callers constructors that omit any
 * trailing arguments, and @JvmField exposes each value as a plain public field. The defaults are
 * one copy, no bitmap, printer, context or command data, no cash drawer, and neither decline nor
 * offline.
 */
package com.jalrorex.printer

import android.content.Context
import android.graphics.Bitmap

import com.jalrorex.api.model.Printer

/**
 * Each value is assigned once in init and stored as passed, including the Bitmap and ByteArray
 * references.
 */
open class PrintRequest @JvmOverloads constructor(receiptBitmap: Bitmap? = null,
                                                  copies: Int = 1,
                                                  printer: Printer? = null,
                                                  openCashDrawer: Boolean = false,
                                                  isDeclineReceipt: Boolean = false,
                                                  isOfflineReceipt: Boolean = false,
                                                  context: Context? = null,
                                                  commandData: ByteArray? = null) {
    @JvmField
    val receiptBitmap: Bitmap?

    @JvmField
    val copies: Int

    @JvmField
    val printer: Printer?

    @JvmField
    val openCashDrawer: Boolean

    @JvmField
    val isDeclineReceipt: Boolean

    @JvmField
    val isOfflineReceipt: Boolean

    @JvmField
    val context: Context?

    @JvmField
    val commandData: ByteArray?

    init {
        this.receiptBitmap = receiptBitmap
        this.copies = copies
        this.printer = printer
        this.openCashDrawer = openCashDrawer
        this.isDeclineReceipt = isDeclineReceipt
        this.isOfflineReceipt = isOfflineReceipt
        this.context = context
        this.commandData = commandData
    }
}
