/*
 * Fills a transaction list with instant-funding-eligible transactions instead of the base
 * adapter's usual source. Both refresh and a scroll that reaches the end of the list in live mode
 * run loadInstantFundingPage. That method brackets the work with taskStart and taskComplete, reads
 * the transactions on the IO dispatcher and hands them to handleResponse on the main dispatcher.
 * The scope and both dispatchers are constructor parameters with defaults, so they can be
 * replaced. The inherited mPreviousTotalItemCount stops repeat loads at the same item count.
 */
package com.jalrorex.ui.transaction.listSummary.funding

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.ApplicationScope
import com.jalrorex.ui.transaction.listSummary.core.PATransactionListFragment
import com.jalrorex.ui.transaction.listSummary.core.PATransactionsListAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class TransactionsListAdapterInstantFunding(
    fragment: PATransactionListFragment?,
    core: ITransactionServiceCore?,
    showPaging: Boolean,
    showSchedulingIndicator: Boolean,
    private val scope: CoroutineScope = ApplicationScope,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : PATransactionsListAdapter(fragment, core, showPaging, showSchedulingIndicator) {

    /**
     * Switches to ioDispatcher for the service read, and yields null when mTransactionService is
     * null.
     */
    private suspend fun fetchInstantFundingTransactions(): List<TransactionInfo>? = withContext(ioDispatcher) {
        mTransactionService?.instantFundingSupportedTransactions
    }

    /**
     * Launches on the given scope rather than a view lifecycle, and the returned Job is not kept;
     * both the success and failure paths call taskComplete, so whatever taskStart opened is
     * closed.
     */
    private fun loadInstantFundingPage() = scope.launch(mainDispatcher) {
        taskStart()

        try {
            val transactionSummaries = fetchInstantFundingTransactions()
            handleResponse(transactionSummaries)
            taskComplete()
        } catch (e: Exception) {
            NABLog.e(TAG, e)
            // A failed fetch is passed on as null, the same value a missing service produces.
            handleResponse(null)
            taskComplete()
        }
    }

    override fun onItemSelected(v: View?, position: Int, isTransactionNumberSelected: Boolean) {
        // Clicks are dropped while the fragment is not in its active state.
        if (isTransactionListFragmentInActiveState()) {
            mTransactionListFragment?.onItemSelected(v, position, isTransactionNumberSelected)
        }
    }

    override fun onListScrolled(
        recyclerView: RecyclerView?,
        llm: LinearLayoutManager?,
        scrollingUp: Boolean
    ) {
        super.onListScrolled(recyclerView, llm, scrollingUp)
        val visibleItemCount = recyclerView?.childCount
        val totalItemCount = llm?.itemCount
        val firstVisibleItem = llm?.findFirstVisibleItemPosition()

        val generalApi: GeneralApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)

        // Loads more only when scrollingUp is true and the app is in live mode. For example, first
        // visible item 15 plus 5 visible children reaches a total of 20, so one load runs and 20
        // is stored, and further scrolls at that count do nothing.
        if (scrollingUp && generalApi.isLiveMode) {
            if (totalItemCount!! > 0) {
                if ((firstVisibleItem!! + visibleItemCount!!) >= totalItemCount) {
                    if (totalItemCount != mPreviousTotalItemCount) {
                        mPreviousTotalItemCount = totalItemCount
                        loadInstantFundingPage()
                    }
                }
            }
        }
    }

    override fun refresh() {
        // Replaces the base refresh entirely with a new instant-funding load.
        loadInstantFundingPage()
    }

    companion object {
        private val TAG: String = TransactionsListAdapterInstantFunding::class.java.getSimpleName()
    }
}
