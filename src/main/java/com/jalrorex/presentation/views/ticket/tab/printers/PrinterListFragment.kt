/*
 * Shows a dialog that lists printers held by a view model shared with the host and sends user
 * actions back to it. While the fragment is resumed, it collects uiState, stops the refresh
 * spinner and passes the available printers to the adapter. The adapter uses the same view model
 * as its selection listener. Cancel, print and swipe-to-refresh each call one view model method.
 */
package com.jalrorex.presentation.views.ticket.tab.printers

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.PrinterListFragmentBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.tickettab.PrinterListViewModel
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A dialog for displaying available printers
 *
 */
class PrinterListFragment : DialogFragment(R.layout.printer_list_fragment) {

    private val binding by viewBinding(PrinterListFragmentBinding::bind)

    val viewModel: PrinterListViewModel by sharedViewModel()
    val deviceUtil: DeviceUtil by inject()

    override fun getTheme(): Int {
        // Tablets get a minimum-width dialog style; other devices keep the default dialog theme.
        return if (deviceUtil.isTablet()) R.style.PayAnywhere_Dialog_MinWidth
        else super.getTheme()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleScope.launch {
            // Collection starts only once the fragment is resumed, after onViewCreated has
            // attached the adapter, so the safe cast below finds it.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState
                    .collect { state ->
                        binding.swipeRefresh.isRefreshing = false
                        (binding.printersRecyclerView.adapter as? PrintersAdapter)?.refreshList(
                            state.availablePrinters
                        )
                    }
            }
        }
        val adapter = PrintersAdapter(viewModel)
        binding.printersRecyclerView.adapter = adapter

        bindClickListeners()


        dialog?.let { dialog ->
            val params = WindowManager.LayoutParams()
            dialog.window?.attributes?.let { attributes ->
                params.copyFrom(attributes)
                // The window is three quarters of the display height; for example, a 2000 px
                // display gives a 1500 px dialog.
                params.height = (resources.getDisplayMetrics().heightPixels * 0.75).toInt()
                dialog.window?.attributes = params
            }
        }
    }

    private fun bindClickListeners() = with(binding) {
        cancelButton.setOnClickListener {
            viewModel.launchTicketDialog()
        }
        printButton.setOnClickListener {
            viewModel.printClicked()
        }

        swipeRefresh.setOnRefreshListener {
            // The spinner stays on until the next uiState emission turns it off in the collector
            // above.
            swipeRefresh.isRefreshing = true
            viewModel.refreshList()
        }

    }
}
