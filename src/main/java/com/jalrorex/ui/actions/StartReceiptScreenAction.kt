/*
 * Opens the receipt options screen class given by ReceiptOptionsActivityFactory and finishes the
 * current activity. The constructor unpacks the activity from a Vector. perform lets that activity
 * prepare the intent, starts the new screen and then finishes.
 */
package com.jalrorex.ui.actions

import android.content.Intent
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.factory.ReceiptOptionsActivityFactory
import com.jalrorex.interfaces.IAction
import java.util.Vector

class StartReceiptScreenAction(o: Any?) : IAction {
    private var activity: BaseReaderActivity? = null
    private var receiptOption = false

    init {
        // Input that is not a Vector leaves activity null and receiptOption false.
        if (o is Vector<*>) {
            try {
                // There are no size checks here, so a short vector throws
                // IndexOutOfBoundsException, which is caught. Example: a one-element vector keeps
                // the activity and logs the error at o[1], while an empty one keeps both defaults.
                if (o[0] != null) {
                    activity = o[0] as BaseReaderActivity
                }

                if (o[1] != null) {
                    receiptOption = o[1] as Boolean
                }

            } catch (e: IndexOutOfBoundsException) {
                NABLog.e(TAG, e)
            }
        }
    }

    override fun perform(): Boolean {
        val intent = Intent(
            activity,
            ReceiptOptionsActivityFactory.receiptOptionsActivityByTheme
        )
        activity?.prepareIntent(intent)

        activity?.startActivity(intent)
        // finish comes after startActivity, so the current screen closes only once the receipt
        // screen has been launched.
        activity?.finish()

        return true
    }

    override fun setData(data: Any) {

    }

    companion object {
        private val TAG = StartReceiptScreenAction::class.java.simpleName
    }
}
