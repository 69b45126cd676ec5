/*
 * Shows the top sellers report for the selected frequency tab and redraws it from the state of the
 * shared report view model. The frequency callbacks set selectedDateTime and call loadReports.
 * loadReports asks the comparison view model whether the tab has a comparison and requests either
 * plain or compared data. Two collectors run only while the view is resumed and consume one-shot
 * flags: each result, error or filter request is acknowledged to its view model before it is acted
 * on. The received details are cached so that switching between items and categories, or
 * re-sorting, can redraw without a new request.
 */
package com.jalrorex.presentation.views.nativereports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsTopSellersBinding
import com.jalrorex.presentation.list.NativeReportsTopSellersDetailsAdapter
import com.jalrorex.presentation.util.NativeReportsChartsUtil
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportViewModel
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonState
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel
import com.jalrorex.presentation.viewmodels.nativereports.SortMode
import com.jalrorex.presentation.viewmodels.nativereports.ViewMode
import com.jalrorex.presentation.viewmodels.nativereports.toNativeReportRequestType
import java.time.LocalDateTime
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The top sellers report: the best-selling items or categories of the chosen period as a bar chart
 * and a list, sorted by volume or by quantity sold, optionally compared with an earlier period.
 */
class NativeReportsTopSellersFragment : NativeReportsTypeFragment() {

    private val binding by viewBinding(FragmentNativeReportsTopSellersBinding::bind)
    /**
     * Scoped to the host activity rather than this fragment, unlike comparisonViewModel, so its
     * state, including topSellersSortMode, outlives this fragment's view.
     */
    private val reportViewModel: NativeReportViewModel by sharedViewModel()
    /**
     * Holds the comparison filters for each frequency tab; loadReports and onClearFiltersClicked
     * look them up by the selected tab.
     */
    private val comparisonViewModel: NativeReportsComparisonViewModel by viewModel()

    /**
     * Created once per fragment instance and attached again to the new RecyclerView in each
     * onViewCreated.
     */
    private val detailsAdapter = NativeReportsTopSellersDetailsAdapter()

    /** The last details shown; the view model hands them out once, sorting needs them again. */
    private var details: ReportsTopSellersDetails? = null
    /**
     * Set from each received state and reused when only the items or categories tab changes, so
     * the chart keeps drawing the earlier period until new data says otherwise.
     */
    private var isComparison = false

    /** Today unless yesterday was chosen; week, month and year are taken around this date. */
    private var selectedDateTime: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentNativeReportsTopSellersBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.details.layoutManager = LinearLayoutManager(requireContext())
        binding.details.adapter = detailsAdapter
        binding.tabsTopSellers.apply {
            // Items starts selected; showTopSellers treats every position other than
            // TAB_CATEGORIES as items.
            addTab(newTab().setText(R.string.items_caps), TAB_ITEMS, true)
            addTab(newTab().setText(R.string.categories), TAB_CATEGORIES, false)
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Redraws the cached details for the other tab without a new request; before
                    // the first result arrives, nothing happens.
                    details?.let { showTopSellers(it) }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
        binding.sortByFilter.setOnClickListener { showSortingOptions() }
        // Labels the sort button from the shared view model before any result arrives; later
        // results may change the mode again.
        updateSortLabel(reportViewModel.topSellersSortMode)
        // The frequency tabs are set up last: selecting the default tab already requests data.
        super.onViewCreated(view, savedInstanceState)
        startStateCollection()
    }

    private fun startStateCollection() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below RESUMED and starts again on resume, so the latest state is
            // collected again; acknowledging each flag keeps it from acting twice.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                reportViewModel.uiState.collect { state ->
                    val topSellers = state.topSellersState
                    topSellers.reportsTopSellersDetails?.let {
                        // Acknowledged before drawing, so the same details are handed out only
                        // once.
                        reportViewModel.onReportsTopSellersDetailsHandled()
                        details = it
                        // The comparison mode comes with the result, so the charts match how the
                        // data was requested.
                        isComparison = topSellers.viewMode == ViewMode.COMPARISON
                        updateSortLabel(topSellers.sortMode)
                        showTopSellers(it)
                    }
                    if (topSellers.showError) {
                        reportViewModel.onTopSellersErrorHandled()
                        showErrors()
                    }
                    if (state.showVolumeFilters) {
                        // With no selected tab, no sheet opens, but the flag is still cleared
                        // below.
                        selectedTab?.let {
                            NativeReportsComparisonOptionsFragment.newInstance(it, selectedDateTime)
                                .show(childFragmentManager, NativeReportsComparisonOptionsFragment::class.simpleName)
                        }
                        reportViewModel.onShowVolumeFilterIconHandled()
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                comparisonViewModel.uiState.collect {
                    // A changed comparison fetches the current tab again so that the new earlier
                    // period is included.
                    if (it.onComparisonUpdated) {
                        comparisonViewModel.onFiltersUpdateHandled()
                        loadReports()
                    }
                }
            }
        }
    }

    /** Requests the chosen period, compared with the earlier one the comparison sheet set. */
    private fun loadReports() {
        // Nothing is requested until a frequency tab is selected.
        val tab = selectedTab ?: return
        // With a comparison, both the start and the end come from the comparison's current date
        // and selectedDateTime is ignored. Otherwise selectedDateTime is both: after
        // onYesterdayClicked, for example, it is yesterday's date and time.
        when (val comparison = comparisonViewModel.getComparisonState(tab)) {
            is NativeReportsComparisonState.ComparisonAvailable -> reportViewModel.getTopSellersReportsDetails(
                tab.toNativeReportRequestType(),
                currentDateAndTime = comparison.currentSelectedDate,
                previousDate = comparison.comparisonDate,
                isComparison = true,
                endDate = comparison.currentSelectedDate
            )

            else -> reportViewModel.getTopSellersReportsDetails(
                tab.toNativeReportRequestType(),
                currentDateAndTime = selectedDateTime,
                endDate = selectedDateTime
            )
        }
    }

    private fun showTopSellers(topSellers: ReportsTopSellersDetails) = with(binding) {
        // Any position other than TAB_CATEGORIES, including -1 when no tab is selected, shows
        // items.
        val showingItems = tabsTopSellers.selectedTabPosition != TAB_CATEGORIES
        // Undoes what an earlier showErrors may have left visible.
        charts.visibility = View.VISIBLE
        chartsError.root.visibility = View.GONE
        details.visibility = View.VISIBLE
        detailsError.root.visibility = View.GONE

        val chart = if (showingItems) {
            // The last argument is true on phones and false on tablets.
            NativeReportsChartsUtil.getTopSellersItemsChart(topSellers.items, isComparison, requireContext(), !isTablet())
        } else {
            NativeReportsChartsUtil.getTopSellersCategoriesChart(topSellers.categories, isComparison, requireContext(), !isTablet())
        }
        // Cleared before either branch, so an old chart or empty message never stays beside the
        // new one.
        charts.removeAllViews()
        // A chart with null data counts as empty, the same as one with zero entries.
        if ((chart.data?.entryCount ?: 0) <= 0) {
            charts.handleEmptyChartsMessage()
        } else {
            charts.addView(chart)
        }

        if (showingItems) detailsAdapter.showItems(topSellers) else detailsAdapter.showCategories(topSellers)
        // The total comes straight from the details and is the same for the items and categories
        // tabs.
        totalsView.nativeReportsTotalValue.setTotalText(topSellers.total)
    }

    /**
     * Hides both content areas and shows their error layouts; the next showTopSellers reverses
     * this.
     */
    private fun showErrors() = with(binding) {
        charts.visibility = View.GONE
        showError(chartsError)
        details.visibility = View.GONE
        showError(detailsError)
    }

    private fun showSortingOptions() {
        NativeReportsSortingOptionsFragment.newInstance(
            reportViewModel.topSellersSortMode,
            object : NativeReportsSortingOptionsFragment.SortChangeListener {
                override fun onSortChanged(sortMode: SortMode) {
                    NABLog.d(TAG, "Top sellers sorted by $sortMode")
                    // The adapter gets the mode at once; the view model then re-sorts the cached
                    // details, which are null until the first result arrives.
                    detailsAdapter.sortMode = sortMode
                    reportViewModel.applySorting(sortMode, details)
                }
            }
        ).show(childFragmentManager, NativeReportsSortingOptionsFragment.TAG)
    }

    private fun updateSortLabel(sortMode: SortMode) {
        // Keeps the adapter and the label in step; any mode other than VOLUME is labelled as
        // quantity.
        detailsAdapter.sortMode = sortMode
        binding.sortByLabel.setText(
            if (sortMode == SortMode.VOLUME) R.string.native_reports_sort_by_volume_option
            else R.string.native_reports_sort_by_quantity_option
        )
    }

    private fun hideBanners() {
        binding.nativeReportsCommonBanner.hide()
        binding.nativeReportsCustomBanner.hide()
    }

    /**
     * Resets the date to today, so that every frequency except yesterday requests around today. It
     * also swaps any custom banner for the common one.
     */
    override fun onPreFrequencyTabClicked() {
        hideBanners()
        selectedDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
        binding.nativeReportsCommonBanner.setCommonBanner()
    }

    /**
     * Today, week, month and year all pass selectedDateTime; only the request type taken from the
     * tab tells them apart.
     */
    override fun onTodayClicked() = loadReports()

    override fun onYesterdayClicked() {
        selectedDateTime = NativeReportsDateTimeCalculator.getYesterdayDateAndTime()
        loadReports()
    }

    override fun onWeekClicked() = loadReports()

    override fun onMonthClicked() = loadReports()

    override fun onYearClicked() = loadReports()

    /**
     * Custom ranges bypass loadReports, so comparison filters are not applied and selectedDateTime
     * stays as it was.
     */
    override fun onCustomClicked(startDateAndTime: LocalDateTime, endDateAndTime: LocalDateTime) {
        hideBanners()
        binding.nativeReportsCustomBanner.setUp(startDateAndTime, endDateAndTime)
        reportViewModel.getTopSellersReportsDetails(
            NativeReportViewModel.NativeReportsRequestType.CUSTOM,
            currentDateAndTime = startDateAndTime,
            endDate = endDateAndTime
        )
    }

    override fun onClearFiltersClicked() {
        // Only removes the filters; a new request follows if the comparison view model then flags
        // an update.
        selectedTab?.let { comparisonViewModel.removeFilters(it) }
    }

    override fun getNativeReportsComparisonViewModel(): NativeReportsComparisonViewModel = comparisonViewModel

    /**
     * Returns the current tab if there is one, otherwise TODAY.
     */
    override fun getDefaultTab(): NativeReportsTypeFrequencies = selectedTab ?: NativeReportsTypeFrequencies.TODAY

    override fun onCustomTabSupported(): Boolean = true

    override fun getTabLayout(): TabLayout = binding.nativeReportsLayoutContainer.frequenciesTabs

    companion object {
        private const val TAG = "NativeReportsTopSellers"
        /**
         * Positions of the items and categories tabs added in onViewCreated.
         */
        private const val TAB_ITEMS = 0
        private const val TAB_CATEGORIES = 1

        fun newInstance(): NativeReportsTopSellersFragment = NativeReportsTopSellersFragment()
    }
}
