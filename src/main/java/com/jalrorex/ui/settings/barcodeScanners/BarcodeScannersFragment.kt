/*
 * Shows the barcode scanner settings screen: a pull-to-refresh list of scanners with a check mark
 * on the selected one, a barcode lookup switch and two expandable instruction steps. Each listener
 * forwards the user action to BarcodeScannerSettingsViewModel, and render redraws the whole screen
 * from every emitted UiState, so the view model owns the state. setupViews must run before state
 * collection starts, because render calls into the adapter it creates. The view model gets two
 * callbacks that send broadcast intents, and reset is called whenever the view is torn down.
 */
package com.jalrorex.ui.settings.barcodeScanners

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentBarcodeScannersBinding
import ban.card.payanywhere.databinding.SettingsDeviceRowBinding
import com.jalrorex.core.BaseFragment
import com.jalrorex.core.broadcast.sendSafeBroadcast
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BarcodeScannersFragment : BaseFragment() {

    val viewModel by viewModel<BarcodeScannerSettingsViewModel>()
    val viewBinding by viewBinding(FragmentBarcodeScannersBinding::bind)
    /**
     * Assigned in setupViews; if render ran before that, reading it would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var barcodeScannerListAdapter: BarcodeScannerListAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = FragmentBarcodeScannersBinding.inflate(inflater, container, false)
        return rootView.root
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, on every view teardown, while the view model itself
        // lives as long as the fragment.
        viewModel.reset()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews(viewBinding)
        bindListeners(viewBinding)
        // The function references are bound to this fragment and call requireActivity, which
        // throws if the view model invokes them after the fragment has detached.
        viewModel.initialize(::broadcastNotifyBatteryLevelIntent, ::broadcastStopEzPairIntent)
        // Launched in the view lifecycle scope, so it is cancelled with the view;
        // flowWithLifecycle uses the fragment lifecycle and pauses collection while it is below
        // STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState
                .flowWithLifecycle(lifecycle)
                .collect { state ->
                    NABLog.d(TAG, "UiState=$state")
                    render(state)
                }
        }
    }

    private fun broadcastNotifyBatteryLevelIntent() {
        requireActivity().sendSafeBroadcast(Intent("NotifyBatteryLevel"))
    }

    private fun broadcastStopEzPairIntent() {
        requireActivity().sendSafeBroadcast(Intent("StopEzPair"))
    }

    private fun render(state: BarcodeScannerSettingsUiState) {
        // The dialog content is shown on every emission, while the snackbar is optional and
        // skipped when null.
        state.dialogContent.display(requireContext(), dialogCreator)
        state.snackbarContent?.display(viewBinding)

        viewBinding.stepOneView.updateInstructionArrow(state.showFirstInstruction)
        viewBinding.btInstructionSetOne.isVisible = state.showFirstInstruction

        viewBinding.stepTwoView.updateInstructionArrow(state.showSecondInstruction)
        viewBinding.btInstructionSetTwo.isVisible = state.showSecondInstruction

        viewBinding.refreshBarcodeScannersLayout.isRefreshing = state.refreshing
        // Setting isChecked here fires the listener from bindListeners whenever the value actually
        // changes, which calls onBarcodeSearchChanged again with the same value.
        viewBinding.barcodeLookUpSwitch.isChecked = state.barcodeSearchEnabled

        barcodeScannerListAdapter.updateScanners(state.availableScanners)
        // show the "no device found" message only when no scanner is available
        viewBinding.noDeviceFoundStatus.isVisible = state.availableScanners.isEmpty()
    }

    /**
     * For example, true puts the up arrow in the end drawable slot and false puts the down arrow
     * there; the other three slots are cleared.
     */
    private fun TextView.updateInstructionArrow(isVisible: Boolean) {
        val arrowIcon = if (isVisible) {
            R.drawable.ic_keyboard_arrow_up_black
        } else {
            R.drawable.ic_keyboard_arrow_down_black
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowIcon, 0)
    }

    private fun bindListeners(binding: FragmentBarcodeScannersBinding) {
        binding.refreshBarcodeScannersLayout.setOnRefreshListener {
            viewModel.onRefreshBarcodeScanners()
        }

        binding.barcodeLookUpSwitch.setOnCheckedChangeListener { _, isBarcodeSearchEnabled ->
            viewModel.onBarcodeSearchChanged(isBarcodeSearchEnabled)
        }

        binding.stepOneView.setOnClickListener {
            viewModel.onStepOneClicked()
        }

        binding.stepTwoView.setOnClickListener {
            viewModel.onStepTwoClicked()
        }
    }

    private fun setupViews(binding: FragmentBarcodeScannersBinding) {

        // Stops the immediate parent from intercepting the gesture; returning false still lets the
        // list handle the touch itself.
        binding.scannersList.setOnTouchListener { view, _ ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        // Initial value shown before the first state arrives; in test drive it is always off. No
        // listener is attached yet, so nothing is sent to the view model.
        binding.barcodeLookUpSwitch.isChecked =
            !mGeneralApi.isTestDrive && mSettingsApi.isBarcodeLookUpServiceEnabled

        // Hidden until render shows them from the state.
        binding.btInstructionSetOne.visibility = View.GONE
        binding.btInstructionSetTwo.visibility = View.GONE

        barcodeScannerListAdapter = BarcodeScannerListAdapter(viewModel::onScannerClicked)
        binding.scannersList.layoutManager = LinearLayoutManager(requireContext())
        binding.scannersList.adapter = barcodeScannerListAdapter

        binding.refreshBarcodeScannersLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    class BarcodeScannerListAdapter(
        private val onScannerClicked: (BarcodeScannerUiState) -> Unit
    ) : RecyclerView.Adapter<BarcodeScannerListAdapter.ScannerItemViewHolder>() {

        class ScannerItemViewHolder(
            v: View,
            val onScannerClicked: (BarcodeScannerUiState) -> Unit
        ) : RecyclerView.ViewHolder(v) {
            fun bind(scanner: BarcodeScannerUiState) {
                // Creates a fresh binding over the recycled itemView on each bind.
                SettingsDeviceRowBinding.bind(itemView).apply {
                    deviceNameTextView.text = scanner.name
                    checkMarkImageView.isVisible = scanner.selected
                    // The listener captures this scanner and is replaced on every rebind, so a
                    // recycled row reports its current item.
                    root.setOnClickListener { onScannerClicked(scanner) }

                    // Hide the cash drawer parts of the shared device row
                    useCashDrawerLayout.visibility = View.GONE
                    cashDrawerBottomDivider.visibility = View.GONE
                }
            }
        }

        /**
         * A set drops equal duplicates, and mutableSetOf keeps insertion order. For example, the
         * list [A, B, A] gives two rows, A then B.
         */
        private val scanners: MutableSet<BarcodeScannerUiState> = mutableSetOf()

        @SuppressLint("NotifyDataSetChanged")
        fun updateScanners(barcodeScanners: List<BarcodeScannerUiState>) {
            scanners.clear()
            scanners.addAll(barcodeScanners)
            // Redraws every row, since no per-item diffing is done.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return scanners.size
        }

        override fun onBindViewHolder(holder: ScannerItemViewHolder, position: Int) {
            // elementAt walks the set from the start, so each bind costs time proportional to its
            // position.
            holder.bind(scanners.elementAt(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScannerItemViewHolder {
            val rootView = SettingsDeviceRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ScannerItemViewHolder(rootView.root, onScannerClicked)
        }
    }

    companion object {
        private val TAG = BarcodeScannersFragment::class.java.simpleName
    }
}
