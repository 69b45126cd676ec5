/*
 * Opens a signature screen class given by TipSignActivityFactory and finishes the current
 * activity. The constructor reads the activity and two flags from a Vector. perform picks the
 * screen from those flags, lets the activity prepare the intent, starts it and finishes.
 */
package com.jalrorex.ui.actions

import android.content.Intent
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.interfaces.IAction
import java.util.Vector

class StartSignScreenAction(o: Any?) : IAction {
    private var activity: BaseReaderActivity? = null
    private var isCitiSale = false
    private var signOnly = false

    /**
     * Expects a Vector of [activity, isCitiSale, signOnly]; the size checks let shorter vectors keep
     * the false defaults.
     */
    init {
        if (o is Vector<*>) {
            try {
                // Example: a one-element vector sets only the activity, so perform takes the
                // tip-and-sign branch with isCitiSale false.
                if (!o.isEmpty() && o[0] != null) {
                    activity = o[0] as BaseReaderActivity
                }
                // An element of the wrong type throws ClassCastException, which this catch block
                // does not handle, so the constructor fails.
                if (o.size > 1 && o[1] != null) {
                    isCitiSale = o[1] as Boolean
                }
                if (o.size > 2 && o[2] != null) {
                    signOnly = o[2] as Boolean
                }

            } catch (e: IndexOutOfBoundsException) {
                NABLog.e(TAG, e)
            }
        }
    }

    override fun perform(): Boolean {
        // signOnly takes precedence; isCitiSale only affects the tip-and-sign screen choice.
        val intent: Intent = if (signOnly) {
            Intent(activity, TipSignActivityFactory.getSignOnlyActivityByTheme())
        } else {
            Intent(activity, TipSignActivityFactory.getSignActivityByTheme(null, false, isCitiSale))
        }
        // prepareIntent runs before startActivity so its changes reach the screen being launched;
        // finish then closes the current one.
        activity?.prepareIntent(intent)
        activity?.startActivity(intent)
        activity?.finish()
        return true
    }

    override fun setData(data: Any) {

    }

    companion object {
        private val TAG = StartReceiptScreenAction::class.java.simpleName
    }
}
