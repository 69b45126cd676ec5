/*
 * Shows a bottom sheet that lets the user sort a report by volume or by quantity sold. newInstance
 * puts the initial mode into the arguments and keeps the listener on the instance. onCreate reads
 * the mode back, and onViewCreated copies it into currentSelection before marking the matching
 * option and wiring the clicks. A tap records the new mode, moves the check mark, and reports the
 * mode only if it differs from the initial one, then closes the sheet.
 */
package com.jalrorex.presentation.views.nativereports

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsSortingOptionsBinding
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.SortMode

class NativeReportsSortingOptionsFragment : BottomSheetDialogFragment() {

    private val binding by viewBinding(FragmentNativeReportsSortingOptionsBinding::bind)

    /**
     * This is set only in onViewCreated, and the click handlers that read it are attached only
     * after that.
     */
    private lateinit var currentSelection: SortMode
    private var initialSortMode: SortMode? = null
    /**
     * The listener is not stored in the arguments, so on a recreated fragment it is null and
     * changes go unreported.
     */
    private var sortChangeListener: SortChangeListener? = null

    interface SortChangeListener {
        fun onSortChanged(sortMode: SortMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialSortMode =
            arguments?.let { BundleCompat.getSerializable(it, ARG_INITIAL_SORT_MODE, SortMode::class.java) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // On tablets the sheet opens at a peek height of MIN_PEEK pixels, animated, instead of the
        // default peek.
        if (isTablet()) {
            val dialog = super.onCreateDialog(savedInstanceState)
            (dialog as? BottomSheetDialog)?.behavior?.apply {
                setPeekHeight(MIN_PEEK, true)
            }
            return dialog
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view is inflated here, and the binding delegate reads the options from the returned
        // root.
        val view = FragmentNativeReportsSortingOptionsBinding.inflate(inflater, container, false)
        return view.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an initial mode, no indicator is set and no click listener is attached, so the
        // options do nothing.
        if (initialSortMode == null) {
            return
        }

        currentSelection = initialSortMode!!

        setUpViews()
        refreshOptionIndicators()

        setUpListeners()
    }

    private fun setUpViews() {
        binding.optionVolume.optionText.text = getString(R.string.native_reports_sort_by_volume_option)
        binding.optionQuantitySold.optionText.text = getString(R.string.native_reports_sort_by_quantity_option)
    }

    private fun setUpListeners() {
        binding.optionVolume.root.setOnClickListener {
            currentSelection = SortMode.VOLUME
            updateOptionIndicators(true)
            notifySortChangedAndDismiss()
        }

        binding.optionQuantitySold.root.setOnClickListener {
            currentSelection = SortMode.QUANTITY
            updateOptionIndicators(false)
            notifySortChangedAndDismiss()
        }
    }

    private fun notifySortChangedAndDismiss() {
        // Tapping the option that was already active closes the sheet without a callback.
        if (initialSortMode != currentSelection) {
            NABLog.d(TAG, "Sorting changed to: $currentSelection")
            sortChangeListener?.onSortChanged(currentSelection)
        }
        dismiss()
    }

    private fun updateOptionIndicators(isVolumeSelected: Boolean) {
        binding.optionVolume.optionSelected.visibility = if (isVolumeSelected) View.VISIBLE else View.GONE
        binding.optionQuantitySold.optionSelected.visibility = if (isVolumeSelected) View.GONE else View.VISIBLE
    }

    private fun refreshOptionIndicators() {
        // Any mode other than VOLUME shows the check on the quantity option.
        updateOptionIndicators(initialSortMode == SortMode.VOLUME)
    }

    companion object {
        val TAG: String = NativeReportsSortingOptionsFragment::class.java.simpleName
        const val MIN_PEEK = 500

        private const val ARG_INITIAL_SORT_MODE = "KEY_PARAM_INITIAL_SORT_MODE"

        fun newInstance(
            initialSortMode: SortMode,
            sortChangeListener: SortChangeListener
        ): NativeReportsSortingOptionsFragment {
            return NativeReportsSortingOptionsFragment().apply {
                this.sortChangeListener = sortChangeListener
                arguments = Bundle().apply {
                    // SortMode travels as a Serializable, so it survives recreation and is read
                    // back in onCreate.
                    putSerializable(ARG_INITIAL_SORT_MODE, initialSortMode)
                }
            }
        }
    }
}
