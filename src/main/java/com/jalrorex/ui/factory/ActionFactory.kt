/*
 * Builds the IAction objects that run after a card transaction, such as the sign, receipt, home
 * and PIN-debit approval steps. Arguments are packed into a Vector whose slot order the action
 * constructors depend on. getPostTransactionAction chooses the next screen from the activity's
 * signature requirement, the cash flag and a SettingsApi fetched from Koin, and reuses
 * getStartReceiptScreenAction for the receipt case.
 */
package com.jalrorex.ui.factory

import com.jalrorex.api.SettingsApi
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.factory.PAActionFactory
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivityBase
import com.jalrorex.ui.actions.InvokeHandlePinDebitSplitApprovalAction
import com.jalrorex.ui.actions.InvokePinDebitApprovalResultAndFinishAction
import com.jalrorex.ui.actions.InvokeStartReceiptOrPrintOrCloseAction
import com.jalrorex.ui.actions.StartHomeAction
import com.jalrorex.ui.actions.StartReceiptScreenAction
import com.jalrorex.ui.actions.StartSignScreenAction
import java.util.Vector
import kotlin.jvm.JvmStatic
import org.koin.java.KoinJavaComponent.get

object ActionFactory : PAActionFactory() {
    private fun createStartHomeAction(`object`: Any): IAction {
        return StartHomeAction(`object`)
    }

    private fun createStartReceiptScreenAction(`object`: Any): IAction {
        return StartReceiptScreenAction(`object`)
    }

    private fun createStartSignScreenAction(`object`: Any): IAction {
        return StartSignScreenAction(`object`)
    }

    @JvmStatic
    fun getInvokeStartReceiptOrPrintOrCloseAction(creditCardProcessingActivity: ICreditCardProcessingActivityBase): IAction {
        return InvokeStartReceiptOrPrintOrCloseAction(creditCardProcessingActivity)
    }

    @JvmStatic
    fun getPostTransactionAction(params: TransactionResponseActionParams): IAction {
        val settingsApi: SettingsApi = get(SettingsApi::class.java)
        // Signature comes first. A non-cash sale that needs an on-screen signature goes to the
        // sign screen. Otherwise the receipt screen is used when it is the default, and home
        // otherwise. For example, a cash sale skips signing even if a signature is required.
        return if (params.activity.isSignatureOnScreenRequired() && !params.isCash) {
            // Slot layout is 0 = activity, 1 = isCitiSale, 2 = isTipsCollected. Each indexed add
            // lands at the end only because the adds run in ascending order.
            val objs = Vector<Any?>()
            objs.add(INDEX_ZERO, params.activity)
            objs.add(INDEX_ONE, params.isCitiSale)
            objs.add(2, params.isTipsCollected)
            createStartSignScreenAction(objs)
        } else if (settingsApi.isReceiptOptionsScreenDefault) {
            getStartReceiptScreenAction(params.activity, params.isOfflineTxn)
        } else {
            createStartHomeAction(params.activity)
        }
    }

    fun getInvokeHandlePinDebitSplitApprovalAction(creditCardProcessingActivity: ICreditCardProcessingActivity): IAction {
        return InvokeHandlePinDebitSplitApprovalAction(creditCardProcessingActivity)
    }

    fun getInvokePinDebitApprovalResultAndFinishAction(creditCardProcessingActivity: ICreditCardProcessingActivity): IAction {
        return InvokePinDebitApprovalResultAndFinishAction(creditCardProcessingActivity)
    }

    /**
     * StartReceiptScreenAction receives a two-slot Vector: the activity at slot 0 and the offline
     * flag at slot 1.
     */
    fun getStartReceiptScreenAction(activity: BaseReaderActivity, isOfflineTxn: Boolean): IAction {
        val objs = Vector<Any?>()
        objs.add(INDEX_ZERO, activity)
        objs.add(INDEX_ONE, isOfflineTxn)
        return createStartReceiptScreenAction(objs)
    }

    private const val INDEX_ZERO = 0
    private const val INDEX_ONE = 1
}
