/*
 * Shows a list of transaction summaries, one row per date range, fed by a view model. It lets the
 * user print from the rows, refresh the list by pulling down, and open a report or a custom date
 * picker. The view model drives the screen through two flows. uiState refills the adapter, and
 * viewEffects shows dialogs or snackbars or starts the next activity. onViewCreated must build the
 * adapter and start both collectors before it calls viewModel.initialize.
 */
package com.jalrorex.ui.transaction.report

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.databinding.FragmentTransactionSummaryBinding
import com.jalrorex.core.BaseFragment
import com.jalrorex.paengine.view.CustomSwipeRefreshLayout
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.SnackbarViewEffect
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.tasks.transaction.GotoTransactionReportScreen
import com.jalrorex.tasks.transaction.GotoTransactionSummaryForCustomDateRangeScreen
import com.jalrorex.tasks.transaction.TransactionSummaryState
import com.jalrorex.tasks.transaction.TransactionSummaryViewModel
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.TransactionSummaryAdapter
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getDefaultScope
import org.koin.androidx.viewmodel.ext.android.getViewModel

class TransactionSummaryFragment : BaseFragment() {

    /**
     * Each dependency is resolved on first read, not at construction. The printer API and device
     * utility are first read when the adapter is built in onViewCreated.
     */
    private val viewModelLazy: Lazy<TransactionSummaryViewModel> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getViewModel() }
    private val printerApiLazy: Lazy<IPrinterApi> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getDefaultScope().get() }
    private val deviceUtilLazy: Lazy<DeviceUtil> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getDefaultScope().get() }

    private val viewModel: TransactionSummaryViewModel by viewModelLazy
    private val printerApi: IPrinterApi by printerApiLazy
    private val deviceUtil: DeviceUtil by deviceUtilLazy

    /**
     * Replaced by a new instance each time the view is created, so it belongs to the current view
     * only.
     */
    var adapter: TransactionSummaryAdapter? = null
    private val binding: FragmentTransactionSummaryBinding by viewBinding(FragmentTransactionSummaryBinding::bind)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This local binding only inflates the layout. The binding property binds to the returned
        // root later, when it is first read.
        val binding = FragmentTransactionSummaryBinding.inflate(inflater, container, false)
        return binding.root
    }

    /** The tab chosen: shows the summary's progress again. Not yet attached (a screen opened at this tab), there is none to show. */
    fun onUserSelectedFromViewPager() {
        if (isAdded) viewModel.onUserSelectedFromViewPager()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Whether rows offer printing is worked out once here. It is true only on a smart terminal
        // with a printer online and selected.
        adapter = TransactionSummaryAdapter(deviceUtil.isSmartTerminal() && printerApi.isAnyPrinterOnlineAndSelected())

        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = RecyclerView.VERTICAL

        binding.dateRangeList.layoutManager = layoutManager
        binding.dateRangeList.adapter = adapter

        // Add this to enable pull to refresh
        val pullToRefresh: CustomSwipeRefreshLayout = binding.refreshTransactionSummary
        pullToRefresh.setOnRefreshListener {
            viewModel.onRefreshTransactionSummaries()
            // The spinner is hidden at once rather than waiting for data. The refreshed list
            // arrives later through uiState.
            pullToRefresh.isRefreshing = false
        }
        // The view model handles print clicks coming from the adapter.
        adapter?.setTransactionPrintClickListener(viewModel)

        viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the fragment lifecycle, so collection stops while it is below STARTED and
            // restarts on return, which delivers the latest state again.
            viewModel.uiState
                .flowWithLifecycle(lifecycle)
                .collect { uiState ->
                    when (uiState) {
                        is TransactionSummaryState -> {
                            // Set before refresh so the refilled rows see it. A null time keeps
                            // whatever value the adapter already holds.
                            uiState.batchCloseTime?.let { adapter?.setBatchCloseTime(it) }
                            adapter?.refresh(uiState.transactionSummary)
                        }
                    }
                }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Not lifecycle-gated: effects are collected for as long as the view lifecycle scope
            // lives, including while the fragment is stopped.
            viewModel.viewEffects.collect { viewEffect ->
                when (viewEffect) {
                    is DialogViewEffect -> {
                        val context = requireContext()
                        viewEffect.dialogContent.display(context, dialogCreator)
                    }
                    is SnackbarViewEffect -> {
                        viewEffect.snackbarContent.display(binding)
                    }
                    is GotoTransactionReportScreen -> {
                        val intent = Intent(context, TransactionReportActivity::class.java).apply {
                            putExtra("transactionListRange", viewEffect.transactionListRange)
                            // Sent as the enum's ordinal, so the receiving activity must map it
                            // back with the same enum order. Reordering the enum changes which
                            // range is meant.
                            putExtra("reportDateRangeType", viewEffect.reportDateRangeType.ordinal)
                            // Only the header totals are passed; the transaction list itself is
                            // not put in the intent.
                            putExtra("transactionTotals", viewEffect.transactionListWithHeader.headerTotals)
                        }
                        startActivity(intent)
                    }
                    is GotoTransactionSummaryForCustomDateRangeScreen -> {
                        val intent = Intent(context, ReportCustomDateSelectorActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }

        // lifecycleScope runs on Dispatchers.Main.immediate, so both collectors above have already
        // started by the time initialize runs.
        viewModel.initialize()

        // Register the dialog creator as an observer of the view lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(dialogCreator)
    }
}
