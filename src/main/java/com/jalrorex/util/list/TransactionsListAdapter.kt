/*
 * Adapts a list of TransactionInfo rows for a RecyclerView, binding each row and wiring tap,
 * long-press and popup-menu handlers that forward to the hosting activity. A tap opens transaction
 * details. A long press fetches the full Receipt through TransactionsDetailsTask and caches it,
 * with the matching transaction, in the shared mReceipt and mTransaction fields. It then sets up
 * the menu from transaction type, state, cashier rights and tip settings; menu clicks read those
 * cached fields and dismissing the menu clears them. Loading uses a search, customer or
 * all-transactions task, picked in that order and started on refresh, search or scroll-to-end,
 * with this adapter as the task callback driving empty-state and progress UI.
 */
package com.jalrorex.util.list

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.UICoreActivity
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.paengine.tasks.transaction.AllTransactionsTask
import com.jalrorex.paengine.tasks.transaction.TransactionsDetailsTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.transaction.TransactionByCustomerTask
import com.jalrorex.tasks.transaction.TransactionSearchTask
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.ui.transaction.listSummary.TransactionByCustomerActivity
import com.jalrorex.ui.transaction.listSummary.TransactionListFragment
import com.jalrorex.ui.transaction.listSummary.TransactionSearchActivity
import com.jalrorex.ui.transaction.listSummary.core.PATransactionsListAdapter
import java.math.BigDecimal
import org.koin.java.KoinJavaComponent

/** Implementation of [RecyclerView.Adapter] used for displaying list of previous transactions */

class TransactionsListAdapter : PATransactionsListAdapter {

    /**
     * Dependencies are resolved lazily through Koin and read through the getters below, so nothing
     * is looked up until first use.
     */
    private val connectivityVerifierLazy = KoinJavaComponent.inject<ConnectivityVerifier>(ConnectivityVerifier::class.java)
    private val loginApiLazy = KoinJavaComponent.inject<LoginApi>(LoginApi::class.java)
    private val settingsApiLazy = KoinJavaComponent.inject<SettingsApi>(SettingsApi::class.java)

    /**
     * -1 means no customer filter; any other value makes refresh and paging load that customer's
     * transactions, unless a non-empty search string is set.
     */
    private var customerId: Long = -1
    /**
     * Forwarded unchanged to TransactionByCustomerTask; only the customer constructor sets it.
     */
    private var includeAll: Boolean = false
    private val settingsApi: SettingsApi
        get() = settingsApiLazy.value
    private val connectivityVerifier: ConnectivityVerifier
        get() = connectivityVerifierLazy.value
    private val loginApi: LoginApi
        get() = loginApiLazy.value

    /**
     * Passed to viewTransactionDetails on tap and from the menu; only the fixed-list constructor
     * turns it off.
     */
    private var detailsEnabled = true

    /**
     * Offline mode follows the concrete type of the service held by the superclass. In offline
     * mode rows get status icons and no click, long-click or popup handlers.
     */
    private val isOfflineMode: Boolean
        get() = mTransactionService is OfflineTransactionHelper

    /**
     * Constructor for a fixed list of transactions; transaction details are disabled
     *
     * @param context         current context
     * @param transactionList list of transactions to show
     */
    constructor(context: Context, transactionList: ArrayList<TransactionInfo>) : super(context, transactionList) {
        // Set after the superclass constructor, then the rows are redrawn so the fixed list
        // reflects the disabled details.
        detailsEnabled = false
        notifyDataSetChanged()
    }

    constructor(context: Context) : super(context)

    /**
     * @param fragment           the parent fragment
     * @param transactionService which [ITransactionServiceCore] to use
     */
    constructor(fragment: TransactionListFragment, transactionService: ITransactionServiceCore) : super(fragment, transactionService)

    /**
     * Used for a customer's transaction list; with customerId -1 it behaves like the context-only
     * constructor.
     */
    constructor(context: Context, customerId: Long, includeAll: Boolean) : super(context) {
        this.customerId = customerId
        this.includeAll = includeAll
    }

    //Calls the appropriate activity based on how the view is created.
    private fun onTransactionClick(transactionInfo: TransactionInfo, adapter: TransactionsListAdapter, view: View) {
        // Records the select-transaction action on GeneralApi first, so it is recorded even when
        // the receipt id turns out to be invalid.
        KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).mappedUserActions = UserActions.ACTION_SELECT_TRAN.getActionIdentifier()

        // Receipt ids of -1 and 0 are treated as missing; such rows show an error snackbar instead
        // of opening details.
        if (transactionInfo.receiptId != -1L && transactionInfo.receiptId != 0L) {
            // Only a TransactionListFragment host carries shouldShowProcessView; any other host,
            // or none, gives false for the offline-summaries flag.
            val txnFragmentView = adapter.mTransactionListFragment.let {
                if (it is TransactionListFragment) it else null
            }
            val isOfflineTxnSummaries = txnFragmentView != null && txnFragmentView.shouldShowProcessView
            // Nothing opens unless the context is a BaseTransactionsActivity, which provides
            // viewTransactionDetails.
            if (adapter.mContext is BaseTransactionsActivity)
                (adapter.mContext as BaseTransactionsActivity).viewTransactionDetails(transactionInfo,
                    adapter.detailsEnabled, adapter.mTransactionService, isOfflineTxnSummaries)
        } else if (adapter.mContext is BaseActivity)
            (adapter.mContext as BaseActivity).showOrUpdateSnackBar(R.string.error_transaction_details)
    }

    //Check for transaction type and populates the pop up menu
    private fun onTransactionLongClick(transactionInfo: TransactionInfo, holder: TransactionViewHolder, adapter: TransactionsListAdapter, view: View): Boolean {
        val mActivity: UICoreActivity?
        if (transactionInfo.receiptId != -1L && transactionInfo.receiptId != 0L) {
            // Without a popup on the holder the long press is not consumed and no receipt is
            // fetched.
            val popUpMenu = holder.popup ?: return false
            // The menu is cleared and reinflated on every long press because
            // setUpPopUpMenuContents hides and disables items, and those changes would otherwise
            // carry over to the next transaction.
            popUpMenu.menu.clear()
            val inflator = popUpMenu.menuInflater
            inflator.inflate(R.menu.menu_transaction_longclick, popUpMenu.menu)
            val taskCallBack = object : TaskCallBackWithResponse {

                // Runs when TransactionsDetailsTask finishes; a response that is not a Receipt
                // leaves mReceipt null and no menu is shown.
                override fun handleResponse(response: Any?) {
                    adapter.mReceipt = if (response is Receipt) response else null

                    if (adapter.mReceipt != null) {

                        // A nabPk of -1 leaves the menu hidden without any error message.
                        if (transactionInfo.nabPk != -1L) {

                            // Picks the transaction inside the receipt that matches this row; the
                            // popup handlers later act on it through the shared field.
                            adapter.mTransaction = adapter.mReceipt.getTransactionById(transactionInfo.nabPk)
                            if (adapter.mTransaction != null) {
                                // The pre-auth is attached and the receipt linked back before the
                                // menu is configured, so the menu rules and later refund, share or
                                // print actions work on the complete record.
                                adapter.attachPreAuth(adapter.mReceipt, adapter.mTransaction)
                                adapter.mTransaction.setReceipt(adapter.mReceipt)
                                adapter.setUpPopUpMenuContents(transactionInfo, adapter.mTransaction, holder)
                                val mAppCompatActivity = if (adapter.mContext is AppCompatActivity) adapter.mContext as AppCompatActivity else null

                                // The response arrives asynchronously, so the popup is shown only
                                // for an AppCompatActivity context that is neither finishing nor
                                // destroyed.
                                if (mAppCompatActivity != null && !mAppCompatActivity.isDestroyed && !mAppCompatActivity.isFinishing)
                                    holder.popup.show()
                            } else if (adapter.mContext is BaseActivity)
                                (adapter.mContext as BaseActivity).showOrUpdateSnackBar(R.string.error_transaction_details)
                        }
                    }
                }

                //These methods are used to show loading dialog.
                override fun taskStart() {
                    // Shows a loading dialog while the receipt is fetched; taskComplete below
                    // dismisses it.
                    if (adapter.mContext is BaseActivity)
                        (adapter.mContext as BaseActivity).showProgressDialog(adapter.mContext.getString(R.string.loading))
                }

                override fun taskComplete() {
                    if (adapter.mContext is BaseActivity)
                        (adapter.mContext as BaseActivity).dismissCurrentDialog()
                }

            }
            // The fetch runs asynchronously, so the long press reports itself handled before the
            // receipt arrives.
            TransactionsDetailsTask(taskCallBack, adapter.mTransactionService).execute(transactionInfo.receiptId)
        } else {
            mActivity = if (adapter.mContext is BaseActivity) adapter.mContext as BaseActivity else null
            mActivity?.showOrUpdateSnackBar(R.string.error_transaction_details)

            return false
        }
        return true
    }

    //Performs appropriate action based on the item the user selected from the pop up menu.
    private fun onPopupItemClick(adapter: TransactionsListAdapter, transactionInfo: TransactionInfo, holder: TransactionViewHolder, item: MenuItem): Boolean {
        // mTransaction is set only by a successful long-press fetch and cleared on dismiss and on
        // every bind, so null here means the menu has nothing to act on.
        if (adapter.mTransaction == null)
            return false

        // Every menu action goes through BaseTransactionsActivity; any other context leaves the
        // click unhandled.
        val activityToCall = if (adapter.mContext is BaseTransactionsActivity) adapter.mContext as BaseTransactionsActivity else null
                ?: return false

        when (item.itemId) {

            R.id.refund -> activityToCall.openRefundFragment(adapter.mReceipt, adapter.mTransaction, false, null)

            // The void amount is built as Money from the string form of the row's sale amount, not
            // taken from the receipt.
            R.id.voidTrans -> activityToCall.openVoidDialog(adapter.mTransaction, Money(transactionInfo.saleAmount.toString()), null, null, false)

            R.id.shareReceipt -> activityToCall.openShareReceipt(adapter.mReceipt, adapter.mTransaction, adapter.mTransaction.customer, null)

            R.id.printReceipt -> activityToCall.openPrintReceipt(adapter.mReceipt, adapter.mTransaction.id.toLong())

            R.id.viewTrans -> {
                val txnFragmentView = adapter.mTransactionListFragment.let {
                    if (it is TransactionListFragment) it else null
                }
                // Same host check as onTransactionClick; no TransactionListFragment host gives
                // false.
                val isOfflineTxnSummaries = txnFragmentView?.shouldShowProcessView ?: false
                activityToCall.viewTransactionDetails(transactionInfo,
                    adapter.detailsEnabled, adapter.mTransactionService, isOfflineTxnSummaries)
            }

            // The tip screen receives the amount as the text currently displayed in the row's
            // value field.
            R.id.enterTip -> activityToCall.openAddTipUI(adapter.mTransaction, holder.transactionValue.text.toString(), null)

            else -> return false
        }
        return true
    }

    //Removes the reference of members
    private fun onPopupDismiss(adapter: TransactionsListAdapter, menu: PopupMenu) {

        // Clearing both fields on dismiss stops a later menu click from acting on the transaction
        // of an earlier long press.
        adapter.mTransaction = null
        adapter.mReceipt = null
    }

    /**
     * Only credit card transactions get a pre-auth. The first of the receipt's pre-auths is used,
     * and a null or empty list sets the field to null, replacing any earlier value.
     */
    internal fun attachPreAuth(receipt: Receipt, transaction: ReceiptTransaction) {
        if (transaction is ReceiptCreditCardTransaction) {
            val receiptPreAuthTX = receipt.preAuthTransaction?.firstOrNull()
            transaction.preauthTransaction = receiptPreAuthTX
        }
    }

    private fun setEnterTipVisible(holder: TransactionViewHolder?, visible: Boolean) {
        // Every link is null-safe, so a holder without a popup or a menu lacking enterTip is
        // ignored.
        holder?.popup?.menu?.findItem(R.id.enterTip)?.setVisible(visible)
    }

    /**
     * The adapter is passed as the task's callback, so results come back into handleResponse.
     */
    fun getAllTransactionTaskWith(isOfflineTxnSummaries: Boolean): AllTransactionsTask {
        return AllTransactionsTask(this, mTransactionService, isOfflineTxnSummaries)
    }

    /**
     * The checks below run after the superclass has handled the response and look at
     * mTransactionList as it then stands.
     */
    override fun handleResponse(response: Any?) {
        super.handleResponse(response)
        // Empty state needs an empty list plus a null or empty ArrayList response; for example a
        // first search returning [] shows the no-transactions view, while [] arriving after
        // earlier pages leaves the existing rows untouched.
        if ((mTransactionList.isEmpty() && response == null) || mTransactionList.isEmpty() && response is ArrayList<*> && response.isEmpty()) {
            if (mContext is TransactionSearchActivity)
                (mContext as TransactionSearchActivity).showNoTransactions()

            if (mContext is TransactionByCustomerActivity){
                (mContext as TransactionByCustomerActivity).setEmptyContentTextShort(mContext.getString(R.string.no_customer_transactions))
            }

            val txnFragmentView = mTransactionListFragment.let {
                if (it is TransactionListFragment) it else null
            }
            txnFragmentView?.setProcessViewVisibility(View.GONE)
        } else {
            // In offline mode, a host fragment that wants its process view and an internet
            // connection shows that view and returns early, so showTransactions is not called for
            // a search activity.
            if (mTransactionService is OfflineTransactionHelper) {
                val txnFragmentView = mTransactionListFragment.let {
                    if (it is TransactionListFragment) it else null
                }
                if (txnFragmentView != null && txnFragmentView.shouldShowProcessView && connectivityVerifier.isConnectedToInternet) {
                    mTransactionListFragment.let { if (it is TransactionListFragment) it else null }?.setProcessViewVisibility(View.VISIBLE)
                    return
                }
            }
            if (mContext is TransactionSearchActivity)
                (mContext as TransactionSearchActivity).showTransactions()
        }
    }

    /**
     * Paging fires when the end of the list is reached. With 20 items, first visible position 12
     * and 8 visible children, 12 + 8 >= 20 loads more; scroll events at the same total of 20 then
     * do nothing until the count changes.
     */
    override fun onListScrolled(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, isOfflineTxnSummaries: Boolean) {
        val visibleItemCount = recyclerView.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        val generalApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)

        // Loads more only for offline-summaries lists in live mode with a non-offline service, and
        // never for an empty list.
        if (isOfflineTxnSummaries && generalApi.isLiveMode && totalItemCount > 0 &&
                firstVisibleItemPosition + visibleItemCount >= totalItemCount &&
                !isOfflineMode && totalItemCount != mPreviousTotalItemCount) {

            // Recorded before the task starts, so further scroll events during the fetch do not
            // start duplicate requests.
            mPreviousTotalItemCount = totalItemCount
            //Check if we are searching or getting all transactions
            if (mSearchString != null && mSearchString.isNotEmpty())
                // Same source order as refresh: a non-empty search string wins, then a customer
                // id, then all transactions.
                TransactionSearchTask(this, mTransactionService, mSearchString).execute()
            else if (customerId != -1L) {
                TransactionByCustomerTask(this, mTransactionService, customerId, includeAll).execute()
            } else
                AllTransactionsTask(this, mTransactionService, (mTransactionListFragment as TransactionListFragment).isOfflineTxnSummaries).execute()
        }
    }

    //Resets the data and populates the new search data
    override fun refresh() {
        // A new list is set and the summary state and paging count are reset before fetching, so
        // results start from the first page.
        mTransactionList = ArrayList()
        mPreviousTotalItemCount = 0
        notifyDataSetChanged()
        // Without a service the list is only cleared and nothing is fetched.
        if (mTransactionService != null) {
            mTransactionService.resetTransactionSummaryState()

            if (mSearchString != null && mSearchString.isNotEmpty())
                TransactionSearchTask(this, mTransactionService, mSearchString).execute()
            else if (customerId != -1L) {
                TransactionByCustomerTask(this, mTransactionService, customerId, includeAll).execute()
            } else {
                // Here a host that is not a TransactionListFragment is accepted and treated as not
                // showing offline summaries.
                getAllTransactionTaskWith((mTransactionListFragment as? TransactionListFragment)?.isOfflineTxnSummaries
                        ?: false).execute()
            }
        }
    }

    /**
     * Does nothing when no service is set.
     */
    fun resetTransactionSummaryState() {
        mTransactionService?.resetTransactionSummaryState()
    }

    fun searchTransactions(searchParameter: String?) {
        mSearchString = searchParameter
        // Rows are cleared at once so old results do not show while the search runs. An empty or
        // null query only leaves an empty list. The paging count starts over, so a new result as
        // long as the last one can still load more.
        mPreviousTotalItemCount = 0
        mTransactionList.clear()
        notifyDataSetChanged()

        // mSearchString, set above, is also what refresh and onListScrolled check, so later pages
        // continue this search.
        if (!searchParameter.isNullOrEmpty())
            TransactionSearchTask(this, mTransactionService, mSearchString).execute()
        else {
            mTransactionList = ArrayList()
            notifyDataSetChanged()
        }
    }

    //responsible for which options you will see in the pop up view for view transactions
    fun setUpPopUpMenuContents(transactionInfo: TransactionInfo, transaction: ReceiptTransaction, holder: TransactionViewHolder) {

        // Items are changed in place on the popup's menu, which onTransactionLongClick has just
        // reinflated.
        val cardMenu = holder.popup.menu

        // Nothing is configured when the inflated menu has no visible items.
        if (cardMenu.hasVisibleItems()) {

            val transType = transactionInfo.saleType

            // Split tender and incomplete transactions lose refund, void and tip.
            if (transType != TransactionType.SPLIT_TENDER && transactionInfo.isComplete) {
                // Cash sales hide void and tip; refund stays visible but is disabled when the
                // refundable amount is not above zero.
                if (transType == TransactionType.CASH) {
                    cardMenu.findItem(R.id.voidTrans).isVisible = false
                    setEnterTipVisible(holder, false)

                    if (!(transaction as ReceiptCashTransaction).getRefundableAmount().isGreaterThan(BigDecimal.ZERO))
                        cardMenu.findItem(R.id.refund).isEnabled = false

                } else if (transType == TransactionType.CC_SALE) {
                    // For a card-sale pre-auth, void needs it voidable, no void record and no
                    // refunds; refund needs no void record and a refunded total different from the
                    // requested amount, and tip additionally needs tips enabled and no tip yet.
                    if (transaction is ReceiptPreAuthTransaction) {
                        if (transaction.isCardSale) {
                            val isVoidable = transaction.isVoidable
                            //Void is not available if any related transactions exist - ie refunds
                            val isRelatedTransactionsExist = transaction.voidTransaction != null
                            // For example, requested 50.00 with 20.00 refunded is refundable,
                            // while 50.00 refunded is not.
                            val isRefundable = transaction.refundedTotal() != transaction.getRequestedAmount()

                            val allowVoid = isVoidable && !isRelatedTransactionsExist && transaction.refundTransactions.isEmpty()
                            val allowRefund = !isRelatedTransactionsExist && isRefundable
                            val showEnterTip = settingsApi.tipEnabled && !isRelatedTransactionsExist && isRefundable && transaction.getTipAmount().isEqualToZero

                            cardMenu.findItem(R.id.voidTrans).isVisible = allowVoid
                            cardMenu.findItem(R.id.refund).isVisible = allowRefund
                            setEnterTipVisible(holder, showEnterTip)
                        } else {
                            // Pre-auths that are not card sales get no void, refund or tip.
                            cardMenu.findItem(R.id.voidTrans).isVisible = false
                            cardMenu.findItem(R.id.refund).isVisible = false
                            setEnterTipVisible(holder, false)
                        }
                    } else if (transaction is ReceiptCreditCardTransaction) {
                        // amt becomes the authorized amount plus the tip; when the tip amount is
                        // null nothing is added to it.
                        val amt = Money()
                        if (transaction.getTipAmount() != null) {
                            // A non-zero tip id means a tip is already recorded, so Enter Tip is
                            // hidden.
                            if (transaction.getTipId() != 0L)
                                setEnterTipVisible(holder, false)
                            amt.add(transaction.getAuthorizedAmount())
                            amt.add(transaction.getTipAmount())
                        }
                        // Void and tip are disabled unless there is no void, the refundable amount
                        // equals authorized plus tip, and the transaction is voidable; authorized
                        // 40 plus tip 5 with 45 refundable passes, 30 refundable after a 15 refund
                        // does not.
                        if (transaction.voidTransaction != null || !(transaction.getRefundableAmount() == amt) || !transaction.isVoidable) {
                            cardMenu.findItem(R.id.voidTrans).isEnabled = false
                            setEnterTipVisible(holder, false)
                        }

                        //Refund refers to credit card refund
                        if (!transaction.getRefundableAmount().isGreaterThan(BigDecimal.ZERO) || transaction.voidTransaction != null) {
                            cardMenu.findItem(R.id.refund).isEnabled = false
                            setEnterTipVisible(holder, false)
                        }
                        // Debit, CITI network and completed pre-auth sales get no Enter Tip.
                        if (transaction.getIsDebit() || transaction.creditCardNetwork == CreditCardNetwork.CITI || transaction.isCompletedPreAuthSale) {
                            setEnterTipVisible(holder, false)
                        }
                    }
                } else {
                    // Other sale types get no void, refund or tip.
                    cardMenu.findItem(R.id.voidTrans).isVisible = false
                    cardMenu.findItem(R.id.refund).isVisible = false
                    setEnterTipVisible(holder, false)
                }
            } else {
                cardMenu.findItem(R.id.refund).isVisible = false
                cardMenu.findItem(R.id.voidTrans).isVisible = false
                setEnterTipVisible(holder, false)
            }

            // Cashier permissions run after the type rules and overwrite their visibility, so a
            // cashier allowed to void sees void even where the rules above hid it.
            if (loginApi.isMerchantCashier) {
                cardMenu.findItem(R.id.voidTrans).isVisible = settingsApi.cashierVoidEnabled
                cardMenu.findItem(R.id.refund).isVisible = settingsApi.cashierRefundEnabled
            }

            // Enter Tip needs both tipping and sign-and-tip-on-paper enabled; this final check
            // hides it otherwise, whatever the branches above set.
            if (!settingsApi.tipEnabled || !settingsApi.signAndTipOnPaperEnabled)
                setEnterTipVisible(holder, false)
        }
    }

    /**
     * With a host fragment the processing dialog is dismissed only while the fragment's view still
     * exists; with no fragment closeProgressDialog runs instead. The superclass hook runs in both
     * cases.
     */
    override fun taskComplete() {
        mTransactionListFragment?.let {
            if (!it.isViewDestroyed) {
                (mContext as? UICoreActivity)?.dismissProcessingDialog()
            }
        } ?: closeProgressDialog()
        super.taskComplete()
    }

    /**
     * With a host fragment the processing dialog appears only while its view exists. With no
     * fragment, a search activity shows its own loading state and other contexts fall back to the
     * superclass.
     */
    override fun taskStart() {
        mTransactionListFragment?.let {
            if (!it.isViewDestroyed) {
                (mContext as? UICoreActivity)?.let { uiCoreActivity ->
                    val processingMessage = uiCoreActivity.resources.getString(R.string.loading)
                    uiCoreActivity.showProcessingDialog(processingMessage)
                }
            }
        } ?: run {
            if (mContext is TransactionSearchActivity) {
                (mContext as TransactionSearchActivity).showLoadingTransactions()
            } else super.taskStart()
        }
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // Clearing the cached receipt and transaction on every bind keeps a rebound row from
        // acting on another row's data.
        mReceipt = null
        mTransaction = null
        
        //Gather transaction info and populate the row
        val transactionInfo: TransactionInfo = mTransactionList[position]

        // Common row fields are bound first, so the offline adjustments below can override the
        // status views.
        holder.bindTransactionInfo(transactionInfo, position, mContext)

        //Offline transactions have some slight differences.
        if (isOfflineMode) {
            holder.txnStatusImageView.visibility = View.VISIBLE
            holder.offlineTransactionStatusLayout.visibility = View.GONE
            val txnFragmentView = mTransactionListFragment.let {
                if (it is TransactionListFragment) it else null
            }
            // In offline summaries, approved shows a green check, any other status shows a red
            // error plus its response code, and no offline record shows the error icon alone;
            // elsewhere approved shows green and anything else the offline icon.
            val statusImageRes = if (txnFragmentView != null && txnFragmentView.isOfflineTxnSummaries) {
                //Show different icons and text for the offline status in the offline summaries
                transactionInfo.offlineTransaction?.let {
                    if (it.status == TransactionResponse.ResponseCode.Approved) {
                        R.drawable.ic_check_mark_green
                    } else {
                        holder.offlineTransactionStatusLayout.visibility = View.VISIBLE
                        holder.transactionResponseCodeValue.text = it.status.toString()
                        R.drawable.ic_error_red
                    }
                } ?: R.drawable.ic_error_red
            } else if (transactionInfo.offlineTransaction?.status == TransactionResponse.ResponseCode.Approved) {
                R.drawable.ic_check_mark_green
            } else {
                R.drawable.ic_offline_transactions
            }
            holder.txnStatusImageView.setImageResource(statusImageRes)
        }

        // Offline rows get no tap handler.
        if (!isOfflineMode) {
            holder.transactionRow.setOnClickListener { view -> onTransactionClick(transactionInfo, this, view) }
        }

        val isTestDriveMode = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive
        // Long-press and popup handlers are set only outside test-drive and offline modes, so only
        // those rows can open the menu.
        if (!isTestDriveMode && !isOfflineMode) {
            holder.transactionRow.setOnLongClickListener { view ->
                onTransactionLongClick(transactionInfo, holder, this, view)
            }

            val popup = holder.popup
            popup?.run {
                // The listeners capture this row's transactionInfo, so a menu click acts on the
                // row that was long-pressed.
                setOnMenuItemClickListener { item -> onPopupItemClick(this@TransactionsListAdapter, transactionInfo, holder, item) }
                setOnDismissListener { menu -> onPopupDismiss(this@TransactionsListAdapter, menu) }
            }
        }
    }
}
