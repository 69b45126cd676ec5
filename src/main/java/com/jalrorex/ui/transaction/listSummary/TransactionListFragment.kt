/*
 * Lists transactions from the service given to newInstance and, when that service is an
 * OfflineTransactionHelper, lets the user send pending offline transactions. onViewCreated builds
 * the adapter over mTransactionService, so the service must be set before the view is created.
 * checkAndShowList runs on resume and on EmptyEvent to choose the empty-state text.
 * Swipe-to-refresh and TransactionListRefreshEvent both reload the adapter.
 */
package com.jalrorex.ui.transaction.listSummary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ban.card.payanywhere.R
import com.jalrorex.api.helpers.OfflineSaleHelper
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.core.log.NABLog
import com.jalrorex.coroutineworkers.isOfflineTransactionInProgress
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.AppSourceProvider
import com.jalrorex.events.TransactionListRefreshEvent
import com.jalrorex.transaction.EmptyEvent
import com.jalrorex.ui.transaction.listSummary.core.PATransactionListFragment
import com.jalrorex.util.list.TransactionsListAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.java.KoinJavaComponent.get

class TransactionListFragment : PATransactionListFragment() {

    /**
     * Resolved from Koin when the fragment is constructed, so a ConnectivityVerifier must be
     * registered before any instance is created.
     */
    private val connectivityVerifier = get<ConnectivityVerifier>(ConnectivityVerifier::class.java)

    /**
     * These flags are set only by the three-argument newInstance; the one-argument variant leaves
     * both false.
     */
    var shouldShowProcessView: Boolean = false
        private set
    var isOfflineTxnSummaries: Boolean = false
        private set

    private fun isOfflineTransactionService() = mTransactionService is OfflineTransactionHelper

    private fun setupProcessButton() = with(binding) {
        processAllOfflineTxnButton.setOnClickListener { onProcessAllClicked() }
    }

    override fun checkAndShowList() {
        super.checkAndShowList()
        // A null adapter makes itemCount null, which is not equal to 0, so nothing is set before
        // onViewCreated creates the adapter.
        if (transactionsAdapter?.itemCount == 0) {
            binding.apply {
                if (isOfflineTransactionService()) {
                    emptyContentTextShort.setText(R.string.no_pending_transaction)
                    // Only the offline case hides the long text; the other branch sets it but
                    // leaves its visibility as the base class left it.
                    emptyContentTextLong.visibility = View.GONE
                } else {
                    emptyContentTextShort.setText(R.string.no_transactions)
                    emptyContentTextLong.setText(R.string.no_transactions_long)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = commonOnCreateView(inflater, container)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onEventMainThread(event: EmptyEvent?) {
        checkAndShowList()
    }

    override fun onResume() {
        super.onResume()
        checkAndShowList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            transactionsAdapter = TransactionsListAdapter(this@TransactionListFragment, mTransactionService)
            transactionList.adapter = transactionsAdapter
            transactionsAdapter?.refresh()
            refreshTransactionListSwipe.setOnRefreshListener { refreshList() }
        }

        setupProcessButton()
    }

    private fun refreshList() = binding.apply {
        transactionsAdapter?.refresh()
        transactionsAdapter?.notifyDataSetChanged()
        // The spinner is cleared as soon as these calls return, not from a callback of the
        // adapter.
        refreshTransactionListSwipe.isRefreshing = false
    }

    private fun onProcessAllClicked() {
        // Without internet the error dialog shows whatever the service is; with internet and a
        // service that is not an OfflineTransactionHelper, nothing happens.
        if (mTransactionService is OfflineTransactionHelper && connectivityVerifier.isConnectedToInternet) {
            if (!isOfflineTransactionInProgress()) {
                NABLog.d(logTag, "Processing Credit + Cash offline transactions")
                processAllOfflineTxnInBatch()
            } else {
                NABLog.d(logTag, "Processing credit offline transactions Only because cash offline transactions are already being processed by ProcessOfflineCashTransactionService")
                val helper = OfflineSaleHelper(mGeneralApi, loginApi, mSettingsApi, get(AppSourceProvider::class.java))
                helper.getOfflineCreditSales(OfflineTransactionHelper.OFFLINE_DEFAULT_SALE_STATUS)?.let { dbOfflineCreditSaleTransactions ->
                    processAllOfflineCreditTxnInBatch(dbOfflineCreditSaleTransactions)
                }
            }
        } else if (!connectivityVerifier.isConnectedToInternet) {
            showAlertDialog(R.string.connecting_error)
        }
    }

    fun setProcessViewVisibility(visibility: Int) {
        // Makes the call a no-op once the view is destroyed, so late callers cannot touch the
        // binding.
        if (isViewDestroyed) {
            return
        }
        binding.processAllOfflineTxnButton.visibility = visibility
    }

    /**
     * Call to refresh the transaction list and data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TransactionListRefreshEvent?) {
        transactionsAdapter?.refresh()
    }

    companion object {
        private const val logTag = "OFFLINE_TRANSACTIONS.TransactionListFragment"
        /**
         * Leaves both flags false; using a factory rather than the bare constructor ensures
         * mTransactionService is set before onViewCreated hands it to the adapter.
         */
        fun newInstance(transactionService: ITransactionServiceCore): TransactionListFragment {
            val fragment = TransactionListFragment()
            fragment.mTransactionService = transactionService
            return fragment
        }

        @JvmStatic
        fun newInstance(
            transactionService: ITransactionServiceCore, shouldShowProcessView: Boolean,
            shouldShowAllOfflineTxnSummaries: Boolean
        ): TransactionListFragment {
            val fragment = TransactionListFragment()
            fragment.mTransactionService = transactionService
            fragment.shouldShowProcessView = shouldShowProcessView
            fragment.isOfflineTxnSummaries = shouldShowAllOfflineTxnSummaries
            return fragment
        }
    }
}
