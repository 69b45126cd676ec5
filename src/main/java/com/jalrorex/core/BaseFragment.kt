/*
 * Forwards cart, ticket, card-entry, quick-sale, payment-mode and navigation requests from a
 * fragment to its hosting activity. Each call first checks the host's type: BaseActivity,
 * BaseReaderActivity, CoreActivity or BaseTransactionsActivity. If the host is not the needed
 * type, commands do nothing, and queries return null, false, zero Money or
 * PreAuthStatus.SUPPORTED. Construction sets the inherited fragment service and resolves the
 * dialog creator. onViewCreated then ties that dialog creator to the view's lifecycle.
 */
package com.jalrorex.core

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.enums.PreAuthStatus
import com.jalrorex.paengine.core.PACoreFragment
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.helpers.FragmentHelper
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import kotlin.jvm.JvmField
import org.koin.android.ext.android.defaultScope

open class BaseFragment : PACoreFragment() {
    @JvmField
    var dialogCreator: DialogCreator =
        defaultScope.get()

    init {
        // Fills the inherited mFragmentService with a FragmentHelper that holds this fragment, so
        // it is set before any lifecycle callback runs.
        this.mFragmentService = FragmentHelper(this)
    }

    override fun openCashDrawer(printer: Printer?) {
        // Opening the drawer silently does nothing when the host is not a BaseActivity, including
        // while the fragment is detached and activity is null.
        if (activity is BaseActivity) {
            (activity as BaseActivity).openCashDrawer(printer)
        }
    }

    fun clearCart() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).clearCart()
        }
    }

    fun executeOpenLastTransactionTask(callBack: TaskCallBackWithResponse) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).executeOpenLastTransactionTask(callBack)
        }
    }

    fun handleOpenLastTransactionResponse(response: Any?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).handleOpenLastTransactionResponse(response)
        }
    }

    fun startHomeActivity(intent: Intent?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).startHomeActivity(intent)
        }
    }

    fun startHomeActivityClearTop() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).startHomeActivityClearTop()
        }
    }

    fun startHomeActivityClearTopAndTask() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).startHomeActivityClearTopAndTask()
        }
    }

    fun startTransactionListActivityClearTop() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).startTransactionListActivityClearTop()
        }
    }

    fun startTransactionListOfflineSummaryActivity(intent: Intent?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).startTransactionListOfflineSummaryActivity(intent)
        }
    }

    fun getCardNumber(cardNumberTextView: EditText?): String? {
        // The card-entry readers pass the given EditText to a reader host. They return null for
        // any other host, so callers must handle null whether the field is empty or the host is
        // the wrong kind.
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getCardNumber(cardNumberTextView)
        }
        return null
    }

    fun getExpDate(expDateTextView: EditText?): String? {
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getExpDate(expDateTextView)
        }
        return null
    }

    fun getBilling(cardNumberTextView: EditText?): String? {
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getBilling(cardNumberTextView)
        }
        return null
    }

    fun getZip(cardNumberTextView: EditText?): String? {
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getZip(cardNumberTextView)
        }
        return null
    }

    fun getCVVorCID(cardNumberTextView: EditText?): String? {
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getCVVorCID(cardNumberTextView)
        }
        return null
    }

    /**
     * Returns null rather than an empty string when no reader activity hosts this fragment.
     */
    fun getTransactionAmountForReaderCallback(): String? {
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getTransactionAmountForReaderCallback()
        }
        return null
    }

    /**
     * Ticket operations exist only on reader hosts. On any other host, creating, closing or
     * setting up a ticket is dropped without any signal to the caller.
     */
    fun openCreateTicket(card: CreditCard?) {
        if (activity is BaseReaderActivity) {
            (activity as BaseReaderActivity).openCreateTicket(card)
        }
    }

    fun closeActiveTicket(ticketReceipt: Receipt?) {
        if (activity is BaseReaderActivity) {
            (activity as BaseReaderActivity).closeActiveTicket(ticketReceipt)
        }
    }

    fun getActiveTicketReceipt(): Receipt? {
        if (activity is BaseReaderActivity) {
            return (activity as BaseReaderActivity).getActiveTicketReceipt()
        }
        return null
    }

    /** The host's open ticket; setting it is dropped when the host is not a reader activity. */
    fun setActiveTicketReceipt(receipt: Receipt?) {
        (activity as? BaseReaderActivity)?.setActiveTicketReceipt(receipt)
    }

    /** Property form of [getActiveTicketReceipt] for Kotlin callers. */
    var activeTicketReceipt: Receipt?
        @JvmName("activeTicketReceiptValue") get() = getActiveTicketReceipt()
        /**
         * Both accessors get a JVM name because their default names would collide with the
         * explicit getActiveTicketReceipt() and setActiveTicketReceipt(Receipt) above. They can
         * share one name because the getter takes no parameters and the setter takes one.
         */
        @JvmName("activeTicketReceiptValue") set(value) = setActiveTicketReceipt(value)

    fun openCartActivity(isTicket: Boolean, cardCompany: TransactionMode?) {
        if (activity is BaseReaderActivity) {
            (activity as BaseReaderActivity).openCartActivity(isTicket, cardCompany)
        }
    }

    fun setUpCartForActiveTicket(activeTicket: Receipt?) {
        if (activity is BaseReaderActivity) {
            (activity as BaseReaderActivity).setUpCartForActiveTicket(activeTicket)
        }
    }

    fun isSplitTender(): Boolean {
        if (activity is BaseActivity) {
            // Reports false for any host that is not a BaseActivity, so a detached fragment reads
            // as not split-tender.
            return (activity as BaseActivity).isSplitTender
        }
        return false
    }

    fun isEmv(): Boolean {
        if (activity is BaseActivity) {
            return (activity as BaseActivity).isEmv
        }
        return false
    }

    /**
     * Setting the EMV flag is lost on a non-BaseActivity host, so isEmv() will still return false
     * afterwards.
     */
    fun setEmv(isEmv: Boolean) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).isEmv = isEmv
        }
    }

    /**
     * The null check comes first so that requireActivity() cannot throw. The result is false when
     * the fragment is detached, or when its activity is destroyed or finishing.
     */
    val isParentActivityAlive: Boolean
        get() = activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing

    fun setActionIdentifierByState(
        shouldSaveOfflineLocal: Boolean,
        online: UserActions?,
        offline: UserActions?
    ) {
        // Requires a CoreActivity host. The choice between the online and offline action is left
        // entirely to the host.
        if (activity is CoreActivity) {
            (activity as CoreActivity).setActionIdentifierByState(
                shouldSaveOfflineLocal,
                online,
                offline
            )
        }
    }

    protected fun chargeButtonClicked(view: View?, card: CreditCard?, transactionMode: TransactionMode?) {
        if (activity is BaseReaderActivity) {
            (activity as BaseReaderActivity).chargeButtonClicked(view, card, transactionMode)
        }
    }

    /**
     * True only for a strictly positive amount. Because the amount falls back to Money(0), a host
     * that is not a BaseActivity always yields false here.
     */
    protected val isQuickSaleAmountReady: Boolean
        get() = quickSaleAmount.isGreaterThanZero

    protected fun clearQuickSaleAmount() {
        if (activity is BaseActivity) {
            (activity as BaseActivity).clearQuickSaleAmount()
        }
    }

    protected val quickSaleAmount: Money
        get() {
            // Null here means either the host is not a BaseActivity or the host returned null.
            // Both cases become zero on the next line, so this property never returns null.
            val result = if (activity is BaseActivity) (activity as BaseActivity).quickSaleAmount else null
            return result ?: Money(0)
        }

    protected fun setQuickSaleAmount(quickSaleAmount: Money) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).setQuickSaleAmount(quickSaleAmount)
        }
    }

    protected fun appendMappedUserAction(actions: UserActions?) {
        if (activity is CoreActivity) {
            (activity as CoreActivity).appendMappedUserAction(actions)
        }
    }

    protected fun updateReaderStatusBasedOnCart() {
        if (activity is BaseReaderActivity) {
            (activity as BaseReaderActivity).updateReaderStatusBasedOnCart()
        }
    }

    /**
     * The three cart-readiness queries read false whenever the host is not a BaseActivity, so they
     * cannot tell "not ready" apart from "wrong host".
     */
    fun isAmountOrCartReady(): Boolean {
        return if (activity is BaseActivity) {
            (activity as BaseActivity).isAmountOrCartReady()
        } else false
    }

    fun isAmountOrFreeItemOrCartReady(): Boolean {
        return if (activity is BaseActivity) {
            (activity as BaseActivity).isAmountOrFreeItemOrCartReady
        } else {
            false
        }
    }

    fun isCartHasRegularOrFreeItemForSale(): Boolean {
        return if (activity is BaseActivity) {
            (activity as BaseActivity).getIsCartHasRegularOrFreeItemForSale()
        } else false
    }

    /**
     * Requires a BaseTransactionsActivity host. Any other host reports that single-payment view
     * mode is off.
     */
    fun isSinglePaymentViewMode(): Boolean {
        return if (activity is BaseTransactionsActivity) {
            (activity as BaseTransactionsActivity).isSinglePaymentViewMode()
        } else false
    }

    /**
     * Defaults to SUPPORTED both when the host is not a BaseTransactionsActivity and when the host
     * reports null. Callers therefore never receive null.
     */
    fun isPreAuthSupported(): PreAuthStatus {
        return if (activity is BaseTransactionsActivity) {
            (activity as BaseTransactionsActivity).isPreAuthSupported ?: PreAuthStatus.SUPPORTED
        } else PreAuthStatus.SUPPORTED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is added after super so the view lifecycle owner exists. A new view
        // lifecycle owner is created each time the view is rebuilt, so the dialog creator is
        // registered again and follows the view's lifecycle rather than the fragment's.
        viewLifecycleOwner.lifecycle.addObserver(dialogCreator)
    }
}
