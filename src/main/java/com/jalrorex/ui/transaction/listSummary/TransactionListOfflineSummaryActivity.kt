/*
 * Hosts a TransactionListFragment over the service from getTransactionServiceCore(true), with
 * summaries on and the process button hidden. Leaving the page deletes the offline transactions
 * before returning to the transaction list. The close icon and the back gesture both run
 * deleteOfflineTransactions. The task callback shows a progress dialog while the task runs, logs
 * the delete result, then restarts the list activity with reloadHomeActivityOnClose set.
 */
package com.jalrorex.ui.transaction.listSummary

import android.content.Intent
import android.view.View
import androidx.activity.addCallback
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.EmptyActivityWithToolbarBinding
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.paengine.tasks.transaction.DeleteOfflineTransactionTask
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.transaction.listSummary.core.PATransactionListActivity

class TransactionListOfflineSummaryActivity : PATransactionListActivity() {

    val binding by viewBinding { EmptyActivityWithToolbarBinding.inflate(layoutInflater) }
    override fun onCreateActions() {
        super.onCreateActions()

        setContentView(binding.root)
        // setupToolbar also registers an enabled back callback, which takes over default back
        // handling, so back never just finishes the activity.
        setupToolbar()

        val transactionServiceFactory = LegacyKoinProvider.transactionServiceFactory
        supportFragmentManager.beginTransaction().replace(
            R.id.fragmentContainer,
            TransactionListFragment.newInstance(
                transactionServiceFactory.getTransactionServiceCore(true),
                shouldShowProcessView = false,
                shouldShowAllOfflineTxnSummaries = true
            )
        ).commit()
    }

    private fun setupToolbar() = with(binding.toolbar) {
        setTitle(R.string.transaction_summaries)
        setSupportActionBar(this)
        setNavigationIcon(R.drawable.close_darkblue)
        setNavigationOnClickListener(::onCloseClicked)

        onBackPressedDispatcher.addCallback {
            deleteOfflineTransactions()
        }
    }

    private fun onCloseClicked(view: View) {
        deleteOfflineTransactions()
    }

    private fun deleteOfflineTransactions() {
        // The last argument (stay on page) is false; taskComplete leaves the page whatever the delete returned.
        DeleteOfflineTransactionTask(
            taskCallback,
            saleService,
            OfflineTransactionHelper.OFFLINE_DEFAULT_SALE_STATUS,
            false
        ).execute()
    }

    /**
     * Initialised when the activity is constructed, before onCreateActions, so it exists before
     * any click or back press can start the task.
     */
    private val taskCallback = object : TaskCallBackWithResponse {
        override fun taskCancelled() {}
        override fun taskStart() {
            // The dialog opened here is dismissed only in taskComplete.
            dialogCreator.showProgressDialog(context, getString(R.string.processing))
        }

        override fun handleResponse(response: Any) {
            NABLog.d(logTag, "Delete status $response")
        }

        override fun taskComplete() {
            dialogCreator.dismissCurrentDialog()
            val intent = Intent().apply {
                putExtra("reloadHomeActivityOnClose", true)
            }
            startTransactionListActivityClearTop(intent)
        }
    }

    companion object {
        private val logTag = TransactionListOfflineSummaryActivity::class.java.simpleName
    }
}
