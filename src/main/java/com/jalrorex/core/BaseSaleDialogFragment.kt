/*
 * Drives the screen side of a card sale. It passes payment tasks and their callback to a lazily
 * built SaleFragmentHelper, and it switches overlay dialogs as the reader moves through the
 * insert-card, awaiting-payment and EMV-error states. The helper learns the host activity only in
 * onAttach, and only when that host implements IPACoreActivity. The local reader is driven through
 * mReaderFactory, while the second screen reader goes through BaseReaderActivity; those calls are
 * skipped silently when the host is another type. Two of the three overlay builders dismiss the
 * current overlay before showing one built from their OverlayDialogType.
 */
package com.jalrorex.core

import android.content.Context
import ban.card.payanywhere.R
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.paengine.interfaces.IPACoreActivity
import com.jalrorex.paengine.interfaces.ISaleFragmentHelper
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.helpers.SaleFragmentHelper
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmField

/**
 * Base class for sale fragments.
 *
 * Extends BaseDialogFragment and lazily creates an ISaleFragmentHelper that
 * executes payment tasks. Also shows the reader-related overlay dialogs and
 * starts or stops the second screen reader.
 */
open class BaseSaleDialogFragment : BaseDialogFragment() {

    /**
     * lazy runs SaleFragmentHelper(this) once, on first access from onAttach or from a payment
     * call, and that one instance serves every later call.
     */
    private val saleFragmentHelper: ISaleFragmentHelper by lazy {
        SaleFragmentHelper(this)
    }

    @JvmField
    protected var mCard: CreditCard? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement IPACoreActivity, the helper is never given an activity
        // here, and no error is raised.
        if (context is IPACoreActivity) {
            saleFragmentHelper.setPACoreActivity(context)
        }
    }

    protected fun executePaymentTask(
        offlineSale: DBOfflineCreditSaleTransaction?,
        shouldRestart: Boolean,
        callback: TaskCallBackWithResponse
    ) {
        // Protected, so only subclasses start payments; a null offlineSale and the shouldRestart
        // flag go to the helper as they are.
        saleFragmentHelper.executePaymentTask(offlineSale, shouldRestart, callback)
    }

    fun getTxnTaskCallback(): TaskCallBackWithResponse = saleFragmentHelper.getTxnTaskCallback()

    // ----- UI methods for payment workflow -----

    fun onReaderTryInsertCard() {
        // The insert-card prompt is shown first and the reader is started after it.
        showEmvInsertCardOverlay()
        mReaderFactory.startReader()
    }

    fun hideLoadingDialog() {
        // Each call creates a new Timer thread; modals close after HIDE_LOADING_DELAY_MS (10000
        // ms, ten seconds) and the close is posted to the main thread while still attached.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // activity is null once the fragment is detached, so the safe call drops the
                // close; isAdded is checked again because detaching can happen between posting and
                // running.
                activity?.runOnUiThread {
                    if (isAdded) closeAllModalView()
                }
            }
        }, HIDE_LOADING_DELAY_MS)
    }

    fun closeAllModalView() {
        NABLog.d(TAG, "closeAllModalView")
        // Closes both kinds of modal together: the progress dialog and whatever overlay is up.
        closeProgressDialog()
        overlayDialogManager.dismissOverlayDialog()
    }

    fun showNoConnectivityAlert() {
        (activity as? BaseReaderActivity)?.showNoConnectivityAlert(null)
    }

    fun showRemoveCardView() {
        showSnackBarMessage(R.string.remove_card_and_try_again)
    }

    fun startSecondScreenReaderAndShowAwaitingPaymentView() {
        showAwaitingCustomerPaymentOverlay()
        (activity as? BaseReaderActivity)?.startSecondScreenReader()
    }

    fun stopSecondScreenReader() {
        (activity as? BaseReaderActivity)?.stopSecondScreenReader()
    }

    fun showEmvErrorView() {
        overlayDialogManager.dismissOverlayDialog()
        NABLog.d(TAG, "showEmvErrorView")
        val overlayDialog = OverlayDialogConfig.Builder(OverlayDialogType.EMV_ERROR).build(resources)
        overlayDialogManager.showOverlayDialog(overlayDialog, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                overlayDialogManager.dismissOverlayDialog()
                // Outside single payment view mode, the button only dismisses the overlay; inside
                // it, the awaiting-payment overlay and the second screen reader start again so
                // another payment method can be tried.
                if (isSinglePaymentViewMode) {
                    showSnackBarMessage(R.string.try_again_with_other_payment)
                    startSecondScreenReaderAndShowAwaitingPaymentView()
                }
            }
        })
        // The decline view is sent to the second screen only while mSecondScreenService is set.
        if (mSecondScreenService != null) {
            showSecondScreenDeclineView(
                R.string.unable_to_process,
                R.string.try_again_use_other_payment,
                R.string.empty_string,
                2
            )
        }
    }

    // ----- private helpers -----

    private fun showEmvInsertCardOverlay() {
        val overlayDialog = OverlayDialogConfig.Builder(OverlayDialogType.EMV_INSERT_CARD).build(resources)
        overlayDialogManager.showOverlayDialog(overlayDialog, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                overlayDialogManager.dismissOverlayDialog()
                // Cancels the pending EMV application first, then restarts the reader.
                mReaderFactory.cancelEmvApplication()
                mReaderFactory.restartReader()
            }
        })
    }

    private fun showAwaitingCustomerPaymentOverlay() {
        overlayDialogManager.dismissOverlayDialog()
        NABLog.d(TAG, "showAwaitingCustomerPaymentView")
        val overlayDialog = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_PAYMENT).build(resources)
        overlayDialogManager.showOverlayDialog(overlayDialog, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                // Cancelling the wait stops the second screen reader before its overlay is
                // removed.
                stopSecondScreenReader()
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    companion object {
        private const val HIDE_LOADING_DELAY_MS = 10000L
        /**
         * KClass.simpleName is nullable, so TAG is a String?; it is used only as the NABLog tag.
         */
        private val TAG = BaseSaleDialogFragment::class.simpleName
    }
}
