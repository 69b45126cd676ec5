/*
 * Shared base for sale-screen fragments: it answers capability questions by asking the host
 * activity when it is a BaseReaderActivity, keeps ticket and cash-drawer state, and opens the
 * gift-card swipe bottom sheet. A SaleFragmentHelper is built along with the fragment, and
 * onAttach later gives it the activity when that activity implements IPACoreActivity. Offline
 * batch processing is passed on to that helper. isTicketActive decides both the header label from
 * setSaleHeaderAndTicketLabelText and the ticket button text from setUpCommonViews, so it should
 * be set before those are called.
 */
package com.jalrorex.ui.terminal.sale

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import ban.card.payanywhere.R

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.interfaces.IUICoreFragmentHelper
import com.jalrorex.paengine.interfaces.IPACoreActivity
import com.jalrorex.presentation.views.interfaces.GiftCardHandler
import com.jalrorex.presentation.views.terminal.sale.giftcard.GiftCardSwipeBottomSheetFragment
import com.jalrorex.ui.helpers.SaleFragmentHelper
import com.jalrorex.util.DeviceUtil

import org.koin.android.ext.android.inject

open class BaseSaleFragment : BaseFragment(), GiftCardHandler {

    /**
     * Every assignment, even of an unchanged value, runs updateCashDrawerVisibility, so subclasses
     * redraw on each write.
     */
    var isCashDrawerActive: Boolean = false
        set(value) {
            field = value
            updateCashDrawerVisibility()
        }

    /**
     * Stays null until setUpCommonViews looks up createTicketButton; until then the safe calls
     * skip any text update.
     */
    var mCRUTicketButton: Button? = null
    var isTicketActive = false

    var mTransactionMode: TransactionMode = TransactionMode.SALE
    var mAmount: String? = null

    var mCard: CreditCard? = null

    /**
     * Built at construction with only the fragment; the activity reaches it later through
     * onAttach.
     */
    override var mFragmentService: IUICoreFragmentHelper? = SaleFragmentHelper(this)
    val deviceUtil: DeviceUtil by inject()

    fun closeAllModalView() {
        NABLog.d(TAG, "closeAllModalView")
        closeProgressDialog()
        overlayDialogManager.dismissOverlayDialog()
    }

    /**
     * Each of these capability flags is false when the fragment is detached or the host is not a
     * BaseReaderActivity.
     */
    val isCitySaleSupported: Boolean get() = (activity as? BaseReaderActivity)?.isCitySaleSupported() ?: false

    val isEbtSaleSupported: Boolean get() = (activity as? BaseReaderActivity)?.isEbtSaleSupported() ?: false

    val isGiftCardSupported: Boolean get() = (activity as? BaseReaderActivity)?.isGiftCardSupported() ?: false

    val isManualKeySaleSupported: Boolean get() = (activity as? BaseReaderActivity)?.isManualKeySaleSupported() ?: false

    val isSendAsInvoiceSupported: Boolean get() = (activity as? BaseReaderActivity)?.isSendAsInvoiceSupported() ?: false

    val isSplitPaymentAllowed: Boolean get() = (activity as? BaseReaderActivity)?.isSplitPaymentAllowed() ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast means nothing is passed on if a subclass has set mFragmentService to some
        // other helper type.
        if (mFragmentService != null && context is IPACoreActivity) {
            (mFragmentService as? SaleFragmentHelper)?.setPACoreActivity(context)
        }
    }

    /**
     * Both batch methods do nothing when mFragmentService is not a SaleFragmentHelper.
     */
    protected fun processAllOfflineCreditTxnInBatch(sales: List<DBOfflineCreditSaleTransaction>) {
        (mFragmentService as? SaleFragmentHelper)?.processAllOfflineCreditTxnInBatch(sales)
    }

    protected fun processAllOfflineTxnInBatch() {
        (mFragmentService as? SaleFragmentHelper)?.processAllOfflineTxnInBatch()
    }

    fun setChargeCardLabel(textView: TextView, text: String) {
        (activity as? BaseActivity)?.setChargeCardLabel(textView, text)
    }

    /**
     * Returns a string resource id for the header, and sets the ticket button as a side effect.
     * With tickets enabled and a ticket active, the button becomes save_ticket and close is
     * returned. With no ticket active, it becomes create_ticket and charge is returned. With
     * tickets disabled, proceed_to_checkout is returned and the button is left as it was.
     */
    fun setSaleHeaderAndTicketLabelText(): Int = if (!mSettingsApi.ticketsEnabled) {
        R.string.proceed_to_checkout
    } else {
        if (isTicketActive) {
            mCRUTicketButton?.setText(R.string.save_ticket)
            R.string.close
        } else {
            mCRUTicketButton?.setText(R.string.create_ticket)
            R.string.charge
        }
    }

    fun setUpCommonViews(view: View) {
        mCRUTicketButton = view.findViewById<Button>(R.id.createTicketButton)
        if (isTicketActive) {
            mCRUTicketButton?.setText(R.string.save_ticket)
        } else {
            mCRUTicketButton?.setText(R.string.create_ticket)
        }
    }

    fun shouldShowCashPaymentOptions(): Boolean = (activity as? BaseReaderActivity)?.shouldShowCashPaymentOption() ?: false

    override fun showCardReadUI(mode: GiftCardMode) {
        // If a ticket is active but activeTicketReceipt is null, fragment is null and no sheet is
        // shown.
        val fragment = if (isTicketActive) {
            activeTicketReceipt?.let {
                GiftCardSwipeBottomSheetFragment.newInstance(mode, it)
            }
        } else {
            GiftCardSwipeBottomSheetFragment.newInstance(mode)
        }

        fragment?.show(parentFragmentManager, "giftCardSwipeFragment")
    }

    override fun showLoadCardReadUI(mode: GiftCardMode, amount: Money, loadQuantity: Int): Fragment {
        val fragment: DialogFragment = GiftCardSwipeBottomSheetFragment.newInstance(mode, loadQuantity, amount)
        // Uses the same tag as showCardReadUI, so both sheets share one name in the fragment
        // manager.
        fragment.show(parentFragmentManager, "giftCardSwipeFragment")

        return fragment
    }

    fun toggleInstantFundingFlagAndIcon(item: MenuItem?) {
        (activity as? BaseReaderActivity)?.toggleInstantFundingFlagAndIcon(item)
    }

    /**
     * The base version only disables the test-drive banner; subclasses override it to show or hide
     * their cash-drawer controls.
     */
    protected open fun updateCashDrawerVisibility() {
        disableTestDriveBanner()
    }

    companion object {
        @VisibleForTesting
        const val ARG_TRANSACTION_MODE: String = "transactionMode"

        @VisibleForTesting
        const val ARG_CREDIT_CARD: String = "creditCard"

        @VisibleForTesting
        const val ARG_IS_TICKET_ACTIVE: String = "isTicketActive"

        const val EXTRA_ACTIVE_RECEIPT = "activeReceipt"
        const val EXTRA_TAB_ACTIVE = "isTabActive"
        /**
         * Same key as ARG_IS_TICKET_ACTIVE, so argument and extra lookups read the same entry.
         */
        const val EXTRA_TICKET_ACTIVE = ARG_IS_TICKET_ACTIVE

        private val TAG: String = BaseSaleFragment::class.java.simpleName
    }
}
