/*
 * Asks the card-processing activity to handle a split tender approval when it is a
 * BaseTipsSignActivity; otherwise nothing happens, and perform still returns true.
 */
package com.jalrorex.ui.actions

import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity

class InvokeHandlePinDebitSplitApprovalAction(private val creditCardProcessingActivity: ICreditCardProcessingActivity) :
    IAction {

    override fun perform(): Boolean {
        (creditCardProcessingActivity as? BaseTipsSignActivity)?.handleSplitTenderApproval()
        return true
    }

    override fun setData(data: Any) {}
}
