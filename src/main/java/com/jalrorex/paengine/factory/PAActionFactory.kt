/*
 * Static factory methods that build engine actions, each passing its arguments unchanged to one
 * action constructor and returning the result typed as IAction. Callers depend only on that
 * interface, not on the concrete action classes. @JvmStatic lets Java code call each method on the
 * class itself, without going through Companion.
 */
package com.jalrorex.paengine.factory

import com.jalrorex.actions.ChainAction
import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.actions.ClearCartAndStartHomeAction
import com.jalrorex.paengine.actions.CloseModalViewAction
import com.jalrorex.paengine.actions.FinishActivityAction
import com.jalrorex.paengine.actions.SetActivityResultAction
import com.jalrorex.paengine.actions.ShowProcessingDialogAction
import com.jalrorex.paengine.actions.ShowSnackBarBooleanAction
import com.jalrorex.paengine.actions.core.CustomerCopyReceiptAction
import com.jalrorex.paengine.interfaces.IPACoreActivity

open class PAActionFactory {
    companion object {
        /**
         * The four arguments go to ChainAction positionally and in the same order. Swapping the
         * two Boolean flags at a call site would still compile but would change how the chain
         * behaves.
         */
        @JvmStatic
        fun getChainAction(initialAction: IAction?, secondPartAction: IAction?, stopExecutionOnError: Boolean, continueExecutionOnParentThread: Boolean): IAction {
            return ChainAction(initialAction, secondPartAction, stopExecutionOnError, continueExecutionOnParentThread)
        }

        @JvmStatic
        fun getClearCartAndStartHomeAction(coreActivity: IPACoreActivity?): IAction {
            return ClearCartAndStartHomeAction(coreActivity)
        }

        @JvmStatic
        fun getCloseModalViewAction(activity: IPACoreActivity?): IAction {
            return CloseModalViewAction(activity)
        }

        @JvmStatic
        fun getCustomerReceiptCopyAction(view: IPACoreActivity?, mPrintPage: Any?): IAction {
            return CustomerCopyReceiptAction(view, mPrintPage)
        }

        @JvmStatic
        fun getFinishActivityAction(ref: IPACoreActivity?): IAction {
            return FinishActivityAction(ref)
        }

        @JvmStatic
        fun getSetActivityResultAction(ref: IPACoreActivity?): IAction {
            return SetActivityResultAction(ref)
        }

        /**
         * msgID is passed through as an Int, so the caller must supply a message identifier, not
         * literal text.
         */
        @JvmStatic
        fun getShowProcessingDialogAction(view: IPACoreActivity?, msgID: Int): IAction {
            return ShowProcessingDialogAction(view, msgID)
        }

        /**
         * successID and failureID are both Int, so passing them in the wrong order compiles and
         * silently shows the opposite message.
         */
        @JvmStatic
        fun getShowSnackBarBooleanAction(view: IPACoreActivity?, successID: Int, failureID: Int): IAction {
            return ShowSnackBarBooleanAction(view, successID, failureID)
        }
    }


}
