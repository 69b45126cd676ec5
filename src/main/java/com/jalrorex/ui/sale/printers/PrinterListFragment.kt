/*
 * Shows a dialog listing printers, driven by the CreateTicketTabViewModel shared through Koin.
 * Cancel, print and pull-to-refresh only call into the view model. While the fragment is resumed,
 * each uiState emission stops the refresh spinner and passes availablePrinters to the
 * PrintersAdapter. Tablets get a min-width dialog theme, and the window height is set to three
 * quarters of the screen.
 */
package com.jalrorex.ui.sale.printers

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
import com.jalrorex.ui.sale.tickets.CreateTicketTabViewModel
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PrinterListFragment : DialogFragment(R.layout.printer_list_fragment) {
    private val binding by viewBinding(PrinterListFragmentBinding::bind)
    val viewModel: CreateTicketTabViewModel by sharedViewModel()
    val deviceUtil: DeviceUtil by inject()

    private fun bindListeners() {
        with(binding) {
            cancelButton.setOnClickListener { viewModel.launchTicketDialog() }
            printButton.setOnClickListener { viewModel.printClicked() }
            // The spinner is turned on here and turned off by the next uiState emission collected
            // in onViewCreated.
            swipeRefresh.setOnRefreshListener {
                swipeRefresh.isRefreshing = true
                viewModel.loadAvailablePrinters()
            }
        }
    }

    override fun getTheme(): Int {
        return if (deviceUtil.isTablet()) {
            R.style.PayAnywhere_Dialog_MinWidth
        } else super.getTheme()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleScope.launch {
            // Collection stops when the fragment leaves RESUMED and restarts on resume, so
            // emissions that arrive while paused are not applied.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect {
                    binding.swipeRefresh.isRefreshing = false
                    (binding.printersRecyclerView.adapter as? PrintersAdapter)?.refreshList(
                        it.availablePrinters
                    )
                }
            }
        }

        // The adapter is set after the collector is launched, but collection waits for RESUMED,
        // which comes after onViewCreated returns, so the adapter exists before the first
        // emission.
        binding.printersRecyclerView.adapter = PrintersAdapter(viewModel)

        bindListeners()

        dialog?.run {
            // The current window attributes are copied first so that only the height changes. For
            // example, a display 2000 pixels tall gives a height of 1500.
            val lp = WindowManager.LayoutParams()
            window?.attributes?.let { attributes ->
                lp.copyFrom(attributes)
                // Dialog takes three quarters of the screen height
                lp.height = (resources.displayMetrics.heightPixels * 0.75).toInt()
                window?.attributes = lp
            }
        }
    }

    companion object {
        val TAG: String = PrinterListFragment::class.java.simpleName
    }
}
