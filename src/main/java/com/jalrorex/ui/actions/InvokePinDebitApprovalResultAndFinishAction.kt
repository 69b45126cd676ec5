/*
 * Sets the activity result and then finishes the card-processing activity. The result is set first
 * so it is in place before the activity closes. Nothing happens unless the activity is a
 * BaseReaderActivity, and perform always returns true.
 */
package com.jalrorex.ui.actions

import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity

class InvokePinDebitApprovalResultAndFinishAction(private val creditCardProcessingActivity: ICreditCardProcessingActivity) :
    IAction {

    override fun perform(): Boolean {
        (creditCardProcessingActivity as? BaseReaderActivity)?.run {
            setActivityResult()
            finish()
        }
        return true
    }

    override fun setData(data: Any) {}
}
