/*
 * Calls startReceiptOrPrintOrCloseBySettings on the card-processing activity when it is a
 * BaseReaderActivity. Any other activity is left alone, and perform returns true in both cases.
 */
package com.jalrorex.ui.actions

import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivityBase

class InvokeStartReceiptOrPrintOrCloseAction(private val creditCardProcessingActivity: ICreditCardProcessingActivityBase) :
    IAction {

    override fun perform(): Boolean {
        (creditCardProcessingActivity as? BaseReaderActivity)?.startReceiptOrPrintOrCloseBySettings()
        return true
    }

    override fun setData(data: Any) {
        // No data, do Nothing
    }
}
