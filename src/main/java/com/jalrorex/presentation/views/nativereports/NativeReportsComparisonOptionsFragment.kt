/*
 * Shows a bottom sheet of comparison options for one report frequency and, when the sheet is
 * cancelled, either applies the chosen comparison or clears filters through a view model supplied
 * by the hosting activity. The frequency and selected date-time travel in the fragment arguments.
 * The host provider is captured in onAttach, the view model and arguments are read in onCreate,
 * and the option list is filled in onViewCreated only when all three are present. The selection is
 * read only in onCancel, so nothing is applied unless the list was populated.
 */
package com.jalrorex.presentation.views.nativereports

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.jalrorex.core.log.NABLog
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsComparisonOptionsBinding
import com.jalrorex.presentation.list.NativeReportsComparisonOptionsAdapter
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel
import java.time.LocalDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NativeReportsComparisonOptionsFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * These keys are used both to write the arguments in newInstance and to read them back in
         * onCreate, so the two must stay identical.
         */
        private const val REPORT_FREQUENCY_KEY = "KEY_PARAM_REPORT_FREQUENCY"
        private const val DATE_SELECTION_KEY = "KEY_PARAM_CURRENT_DATE_SELECTION"
        private const val CORNER_RADIUS = 16f
        private const val EXPAND_DELAY_MILLIS = 200L

        const val TAG = "NativeReportsComparison"

        fun newInstance(
            reportTypeFrequency: NativeReportsTypeFragment.NativeReportsTypeFrequencies,
            currentDateAndTimeSelection: LocalDateTime,
        ) =
            NativeReportsComparisonOptionsFragment().apply {
                arguments =
                    Bundle().apply {
                        // The frequency goes in as a Parcelable and the LocalDateTime as a
                        // Serializable, matching the BundleCompat getters used in onCreate.
                        putParcelable(REPORT_FREQUENCY_KEY, reportTypeFrequency)
                        putSerializable(DATE_SELECTION_KEY, currentDateAndTimeSelection)
                    }
            }
    }

    /**
     * The hosting activity must implement this, or onAttach throws. It may return null, in which
     * case onViewCreated leaves the list empty.
     */
    interface IComparisonViewModelProvider {
        fun getNativeReportsComparisonViewModel(): NativeReportsComparisonViewModel?
    }

    private val binding by viewBinding(FragmentNativeReportsComparisonOptionsBinding::bind)

    private var selectedDateTime: LocalDateTime? = null
    private var reportFrequencies: NativeReportsTypeFragment.NativeReportsTypeFrequencies? = null
    private lateinit var optionsAdapter: NativeReportsComparisonOptionsAdapter
    private lateinit var comparisonViewModelProvider: IComparisonViewModelProvider
    private var viewModel: NativeReportsComparisonViewModel? = null

    /**
     * Each constant carries a count, for example LAST_SIX carries 6. onCancel treats NONE as
     * removing filters instead of comparing.
     */
    enum class NativeReportsComparisonOptionType(val length: Long = 0) {
        NONE(0),
        LAST(1),
        LAST_TWO(2),
        LAST_THREE(3),
        LAST_SIX(6),
        LAST_NINE(9)
    }

    /**
     * These getters throw if the value is still null. They are reached only after populateOptions
     * has run, and that runs only once onViewCreated has confirmed all three values are non-null.
     */
    private fun getSelectedDateTime(): LocalDateTime {
        return selectedDateTime!!
    }

    private fun getReportFrequencies(): NativeReportsTypeFragment.NativeReportsTypeFrequencies {
        return reportFrequencies!!
    }

    private fun getViewModel(): NativeReportsComparisonViewModel {
        return viewModel!!
    }

    private fun populateOptions() {
        // The view model decides which options exist for the given frequency, and the adapter
        // keeps the user's current pick for onCancel.
        val options = getViewModel().getComparisonFilterOptions(getReportFrequencies())
        optionsAdapter = NativeReportsComparisonOptionsAdapter(requireContext(), options)
        binding.compareOptions.adapter = optionsAdapter
    }

    override fun getTheme(): Int = R.style.PayAnywhereBottomSheetDialogStyle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so the provider is always assigned by the time onCreate
        // reads the view model from it.
        if (context !is IComparisonViewModelProvider) {
            throw ClassCastException(
                "Calling Activity must implement: IComparisonViewModelProvider"
            )
        } else {
            comparisonViewModelProvider = context
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // The adapter stays uninitialized when onViewCreated returned early, so cancelling then
        // changes nothing.
        if (!::optionsAdapter.isInitialized) return
        val selection = optionsAdapter.getSelectedOption()

        // Both a null selection and NONE fall through to removing filters.
        if (selection != null && selection.optionType != NativeReportsComparisonOptionType.NONE) {
            NABLog.d(TAG, "Applying filters for ${getReportFrequencies()} - $selection")
            // The comparison date is computed from the frequency, the user's selected date-time
            // and the option's type. That date is then applied alongside the original date-time
            // and the option's display name.
            val comparisonDate = getViewModel().getComparisonDate(getReportFrequencies(), getSelectedDateTime(), selection.optionType)
            getViewModel().applyComparison(getReportFrequencies(), comparisonDate, getSelectedDateTime(), selection.displayName)

        } else {
            NABLog.d(TAG, "Removing filters")
            getViewModel().removeFilters(getReportFrequencies())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = comparisonViewModelProvider.getNativeReportsComparisonViewModel()
        this.arguments?.let {
            reportFrequencies = BundleCompat.getParcelable(it, REPORT_FREQUENCY_KEY, NativeReportsTypeFragment.NativeReportsTypeFrequencies::class.java)
            selectedDateTime = BundleCompat.getSerializable(it, DATE_SELECTION_KEY, LocalDateTime::class.java)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast relies on BottomSheetDialogFragment producing a BottomSheetDialog. Its behavior
        // is needed for both the callback and the expansion below.
        val dialog = (super.onCreateDialog(savedInstanceState) as BottomSheetDialog)
        val shapeAppearanceModel: ShapeAppearanceModel = ShapeAppearanceModel.builder()
            .setTopLeftCorner(CornerFamily.ROUNDED, CORNER_RADIUS)
            .setTopRightCorner(CornerFamily.ROUNDED, CORNER_RADIUS)
            .build()
        val expandedDrawable = MaterialShapeDrawable(shapeAppearanceModel)
        // Swap in the rounded background once the sheet is fully expanded
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.background = expandedDrawable
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // lifecycleScope belongs to this fragment, so the pending expansion is cancelled if the
        // fragment is destroyed within the 200 ms delay.
        lifecycleScope.launch {
            delay(EXPAND_DELAY_MILLIS)
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentNativeReportsComparisonOptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        NABLog.d(TAG, "Selected Frequency: $reportFrequencies")
        NABLog.d(TAG, "Selected StartDate: $selectedDateTime")
        NABLog.d(TAG, "Provided view model: $viewModel")
        // If any argument or the view model is missing, the list is left unpopulated. onCancel
        // then skips all filter work because the adapter is never initialized.
        if (reportFrequencies == null || selectedDateTime == null || viewModel == null) return

        populateOptions()
    }
}
