/*
 * Shows the volume report screen: a list of eight category rows (quantity, money total and, in
 * comparison mode, a coloured percentage change), a grand total and a bar chart. The frequency-tab
 * callbacks ask the shared NativeReportViewModel for volume reports. Two coroutines collect the
 * report and comparison view-model states while the fragment is resumed, and they draw the
 * details, charts, loaders, errors and the filter dialog from that state. After each piece of
 * state is used, the matching Handled method on the view model is called. selectedDateTime is the
 * start date for the fixed-period tabs and for filter reloads that have no comparison.
 */
package com.jalrorex.presentation.views.nativereports

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.mikephil.charting.data.BarData
import com.google.android.material.tabs.TabLayout
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsAnalytics
import com.jalrorex.domain.reports.ReportsAnalyticsComparisonPercentageSummary
import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.domain.reports.ReportsVolumeTotalTypes
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsVolumeBinding
import com.jalrorex.panywhere.presentation.databinding.NativeReportsVolumeDetailsLayoutBinding
import com.jalrorex.presentation.util.NativeReportsChartsUtil
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportViewModel
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonState
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel
import com.jalrorex.presentation.viewmodels.nativereports.ViewMode
import com.jalrorex.presentation.viewmodels.nativereports.toNativeReportRequestType
import com.jalrorex.util.DeviceUtil
import java.time.LocalDateTime
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class NativeReportsVolumeFragment : NativeReportsTypeFragment() {

    companion object {
        private const val TAG: String = "NativeReportsVolumeFrag"
        /**
         * Magnitude at which a percentage change is shown as a rounded whole number with grouping
         * instead of with two decimals.
         */
        private const val PERCENT_THRESHOLD = 100.0

        fun newInstance(): NativeReportsVolumeFragment {
            return NativeReportsVolumeFragment()
        }
    }

    /**
     * Shared with the activity scope through Koin, so the report state it holds is common to the
     * fragments that share it.
     */
    private val reportViewModel by sharedViewModel<NativeReportViewModel>()
    /**
     * Scoped to this fragment. It holds the comparison filters for each frequency tab and tells
     * this fragment when they change.
     */
    private val comparisonViewModel by viewModel<NativeReportsComparisonViewModel>()
    /**
     * Start date sent with DAILY, WEEKLY, MONTHLY and YEARLY requests. Only the yesterday tab and
     * onPreFrequencyTabClicked assign it here.
     */
    private var selectedDateTime: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()

    private val deviceUtil: DeviceUtil by inject()
    private val bindingProperty = viewBinding(FragmentNativeReportsVolumeBinding::bind)
    private val binding by bindingProperty
    /**
     * These three colours stay 0 until onCreateView resolves them, so createDetailsRow must only
     * run after the view is created.
     */
    private var grayColor: Int = 0
    private var greenColor: Int = 0
    private var redColor: Int = 0

    /**
     * Resolves the percentage colours first, because every later details row reads them. It
     * returns the inflated root, and the binding delegate binds to it later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        grayColor = ContextCompat.getColor(requireContext(), R.color.gray)
        greenColor = ContextCompat.getColor(requireContext(), R.color.green)
        redColor = ContextCompat.getColor(requireContext(), R.color.red)

        return FragmentNativeReportsVolumeBinding.inflate(inflater, container, false)
            .run { root }
    }

    /**
     * Builds one detached details row. A null quantity or total hides its view. A non-null
     * percentChange switches the row into comparison layout. For example, 12,345 sales with a
     * change of -5.5 become "12,345" and a red "-5.50%".
     */
    @SuppressLint("ResourceAsColor")
    private fun createDetailsRow(
        type: String,
        quantity: Int? = null,
        total: Money? = null,
        percentChange: Float? = null,
        bold: Boolean = false,
        hideBottomLine: Boolean = false
    ): NativeReportsVolumeDetailsLayoutBinding {
        val binding = NativeReportsVolumeDetailsLayoutBinding.inflate(LayoutInflater.from(requireContext()))
        binding.apply {
            nativeReportsDetailsType.text = type
            nativeReportsDetailsType.boldText(bold)

            quantity?.let { quantityVal ->
                val amountStr = String.format("%,d", quantityVal)
                nativeReportsDetailsAmount.text = amountStr
                nativeReportsDetailsCompareAmount.text = amountStr
                // The percent view first gets the quantity text. The percentChange branch below
                // overwrites it when a change is supplied.
                nativeReportsDetailsComparePercent.text = amountStr
                nativeReportsDetailsAmount.boldText(bold)
            } ?: run { nativeReportsDetailsAmount.visibility = View.GONE }

            total?.let { totalVal ->
                nativeReportsDetailsTotal.setTotalText(totalVal)
                nativeReportsDetailsTotal.boldText(bold)
            } ?: run { nativeReportsDetailsTotal.visibility = View.GONE }

            percentChange?.let { percentChangeVal ->
                val percentValue: String =
                    if ((percentChangeVal.absoluteValue.toDouble() >= PERCENT_THRESHOLD)) {
                        String.format("%,d", percentChangeVal.roundToInt())
                    } else {
                        String.format(
                            "%.2f",
                            percentChangeVal.roundFloatDecimalPlaces()
                        )
                    }

                // Near-zero values, as judged by equalsZeroWithError, win over the sign test and
                // show gray "+0%". Positive values get green and an explicit "+". Negative values
                // get red with no prefix.
                val (color: Int, percentText: String) =
                    when {
                        equalsZeroWithError(percentChangeVal) -> Pair(grayColor, "+0%")
                        percentChangeVal > 0 -> Pair(greenColor, "+$percentValue%")
                        else -> Pair(redColor, "$percentValue%")
                    }

                nativeReportsDetailsComparePercent.setTextColor(color)
                nativeReportsDetailsComparePercent.text = percentText
                // The tooltip repeats the percentage text, so a value too long for the view can
                // still be read in full.
                TooltipCompat.setTooltipText(nativeReportsDetailsComparePercent, percentText)
                nativeReportsDetailsComparePercent.boldText(bold)
                nativeReportsDetailsComparePercent.visibility = View.VISIBLE
                nativeReportsDetailsCompareAmount.visibility = View.VISIBLE
                // In comparison layout the plain amount is hidden, and the compare amount plus the
                // percent take its place.
                nativeReportsDetailsAmount.visibility = View.GONE

                // A tap is forwarded as a long click, which is what shows a TooltipCompat tooltip,
                // so a short tap also reveals the full percentage.
                nativeReportsDetailsComparePercent.setOnClickListener {
                    it.triggerLongClick()
                }
            } ?: {
                // This lambda is only created, never invoked
                nativeReportsDetailsComparePercent.visibility = View.GONE
            }

            // Only the last row in the list passes true, so the list does not end with a divider.
            if (hideBottomLine) {
                nativeReportsBottomLine.visibility = View.GONE
            }
        }
        return binding
    }

    private fun View.triggerLongClick() {
        performLongClick()
    }

    /**
     * Uses selectedDateTime as it stands. Unlike the yesterday handler, this one does not assign
     * it.
     */
    override fun onTodayClicked() {
        super.onTodayClicked()
        reportViewModel.getVolumeReports(NativeReportViewModel.NativeReportsRequestType.DAILY, selectedDateTime)
    }

    override fun onYesterdayClicked() {
        super.onYesterdayClicked()
        // Stored before the request so that later filter reloads through handleFiltersUpdate reuse
        // yesterday's date.
        selectedDateTime = NativeReportsDateTimeCalculator.getYesterdayDateAndTime()
        reportViewModel.getVolumeReports(NativeReportViewModel.NativeReportsRequestType.DAILY, selectedDateTime)
    }

    override fun onWeekClicked() {
        super.onWeekClicked()
        reportViewModel.getVolumeReports(NativeReportViewModel.NativeReportsRequestType.WEEKLY, selectedDateTime)
    }

    override fun onMonthClicked() {
        super.onMonthClicked()
        reportViewModel.getVolumeReports(NativeReportViewModel.NativeReportsRequestType.MONTHLY, selectedDateTime)
    }

    override fun onYearClicked() {
        super.onYearClicked()
        reportViewModel.getVolumeReports(NativeReportViewModel.NativeReportsRequestType.YEARLY, selectedDateTime)
    }

    /**
     * Does not call super and does not touch selectedDateTime. The custom range is passed straight
     * to the request, and the custom banner is shown instead of the common one.
     */
    override fun onCustomClicked(startDateAndTime: LocalDateTime, endDateAndTime: LocalDateTime) {
        hideAllSections()
        binding.nativeReportsCustomBanner.setUp(startDateAndTime, endDateAndTime)
        reportViewModel.getVolumeReports(
            NativeReportViewModel.NativeReportsRequestType.CUSTOM,
            startDateAndTime,
            endDate = endDateAndTime
        )
    }

    /**
     * Filters are stored per tab, so only the current tab's filters are removed. With no tab
     * selected, the call only logs.
     */
    override fun onClearFiltersClicked() {
        super.onClearFiltersClicked()
        selectedTab?.run {
            comparisonViewModel.removeFilters(this)
        } ?: run {
            NABLog.d(TAG, "Cannot clear filters due to tab being null")
        }
    }

    /**
     * Hides every section so stale rows or charts are not visible while the new tab's data loads.
     */
    override fun onPreFrequencyTabClicked() {
        hideAllSections()
        // Reset to today; the yesterday tab replaces it when clicked
        selectedDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
        binding.nativeReportsCommonBanner.setCommonBanner()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection starts after the base class has set up its views, because the collectors
        // write to the binding.
        startStateCollection()
    }

    /**
     * Launches two independent collectors. repeatOnLifecycle cancels each one when the fragment
     * leaves RESUMED and restarts it on return, so views are only touched while resumed.
     */
    private fun startStateCollection() {
        // For reportStateCollection
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                reportViewModel.uiState.collect {

                    // In SINGLE mode only reports is read. In any other mode only
                    // comparisonReports is read, and its percentage summary drives the coloured
                    // change column.
                    when (it.volumeState.viewMode) {
                        ViewMode.SINGLE -> {
                            binding.nativeReportsCommonBanner.hideComparisonIcon()
                            it.volumeState.reports?.let { reportsData ->
                                reportViewModel.onReportsVolumeDetailsHandled()
                                showVolumeDetails(reportsData)
                            }
                        }

                        else -> {
                            binding.nativeReportsCommonBanner.showComparisonIcon()
                            it.volumeState.comparisonReports?.let { comparisonData ->
                                reportViewModel.onReportsVolumeDetailsComparisonHandled()
                                showVolumeDetails(comparisonData.currentData, comparisonData.percentageSummary)
                            }
                        }
                    }

                    // The chart block runs in both modes. The comparison flag passed on is true
                    // only when the view mode is exactly COMPARISON.
                    it.volumeState.reportVolumeCharts?.let { volumeCharts ->
                        showVolumeCharts(
                            volumeCharts,
                            it.volumeState.viewMode ==
                                ViewMode.COMPARISON
                        )
                        reportViewModel.onReportsVolumeChartsHandled()
                    }

                    // The loader and error handlers accept null to mean no change. Each one calls
                    // its Handled method only when it acts.
                    handleChartsProgress(it.volumeState.showChartsProgressDialog)
                    handleDetailsProgress(it.volumeState.showDetailsProgressDialog)
                    handleChartsError(it.volumeState.showChartError)
                    handleDetailsError(it.volumeState.showDetailsError)

                    // Opens the comparison options dialog for the current tab, starting from the
                    // view model's start date or today. The flag is acknowledged even when no tab
                    // is selected and no dialog opens.
                    if (it.showVolumeFilters) {
                        selectedTab?.run {
                            NativeReportsComparisonOptionsFragment.newInstance(
                                this,
                                currentDateAndTimeSelection = reportViewModel.startDateAndTime
                                    ?: NativeReportsDateTimeCalculator.getTodayDateAndTime()
                            ).show(
                                childFragmentManager,
                                NativeReportsComparisonOptionsFragment::class.simpleName
                            )
                        }
                        reportViewModel.onShowVolumeFilterIconHandled()
                    }
                }
            }
        }

        // For ComparisonStateCollection
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                comparisonViewModel.uiState.collect {
                    // A filter change reloads the volume report for the current tab and is then
                    // acknowledged.
                    if (it.onComparisonUpdated) {
                        NABLog.d(TAG, "on Filters updated")
                        handleFiltersUpdate(selectedTab)
                        comparisonViewModel.onFiltersUpdateHandled()
                    }
                }
            }
        }
    }

    /**
     * Acts only on true. Null and false leave the details section as it is and are not
     * acknowledged.
     */
    private fun handleDetailsError(details: Boolean?) {
        details?.takeIf { it }?.run {
            showDetailsError()
            reportViewModel.onVolumeDetailsErrorHandled()
        }
    }

    /**
     * Same rule as the details error: only true hides the chart and shows the error, and then it
     * is acknowledged.
     */
    private fun handleChartsError(charts: Boolean?) {
        charts?.takeIf { it }?.run {
            showChartsError()
            reportViewModel.onVolumeChartsErrorHandled()
        }
    }

    /**
     * Both true and false are applied and acknowledged. Only null leaves the loader untouched.
     */
    private fun handleChartsProgress(showChartsProgress: Boolean?) {
        showChartsProgress?.run {
            binding.chartsLoader.visibility = if (this) View.VISIBLE else View.GONE
            reportViewModel.onVolumeChartsProgressHandled()
        }
    }

    /**
     * Same rule as the charts loader, applied to the details loader.
     */
    private fun handleDetailsProgress(showDetailsProgress: Boolean?) {
        showDetailsProgress?.run {
            binding.detailsLoader.visibility = if (this) View.VISIBLE else View.GONE
            reportViewModel.onVolumeDetailsProgressHandled()
        }
    }

    /**
     * Picks the request from the tab's comparison state. With NoComparison it reloads from
     * selectedDateTime. Otherwise it reloads with the stored current and previous dates as a
     * comparison request.
     */
    fun handleFiltersUpdate(
        selectedTab: NativeReportsTypeFrequencies?,
    ) {
        selectedTab?.let {
            when (val state = comparisonViewModel.getComparisonState(it)) {
                is NativeReportsComparisonState.NoComparison -> {
                    NABLog.d(
                        TAG,
                        "onHandleFiltersUpdate: No filters available. calling service without any filters"
                    )
                    reportViewModel.getVolumeReports(
                        requestType = it.toNativeReportRequestType(),
                        startDate = selectedDateTime
                    )
                }
                else -> {
                    // Every state other than NoComparison is cast to ComparisonAvailable. Any
                    // other subtype would throw ClassCastException here.
                    val available = state as NativeReportsComparisonState.ComparisonAvailable
                    NABLog.d(TAG, "onHandleFiltersUpdate: Filters available. calling service with filter: $available")
                    reportViewModel.getVolumeReports(
                        requestType = it.toNativeReportRequestType(),
                        startDate = available.currentSelectedDate,
                        previousDate = available.comparisonDate,
                        isComparison = true
                    )
                }
            }
        } ?: run {
            // The null tab is logged as an error, and no request is sent.
            NABLog.e(TAG, NullPointerException("Selected tab is null"))
        }
    }

    /**
     * Rebuilds the list from scratch in a fixed order: discounts, gross sales, net sales, refunds,
     * taxes, tips, unpaid and voids. Without a summary every percentChange is null, so rows keep
     * their non-comparison layout.
     */
    fun showVolumeDetails(
        reportsData: ReportsAnalytics,
        reportsComparisonPercentageSummary: ReportsAnalyticsComparisonPercentageSummary? = null
    ) {
        showDetailsContent()
        binding.apply {
            // Clearing first stops repeated state emissions from stacking duplicate rows.
            nativeReportsDetailsList.removeAllViews()
            val discounts = reportsData.discounts
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(discounts.type),
                    discounts.quantity,
                    discounts.total,
                    reportsComparisonPercentageSummary?.discounts,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            val grossSales = reportsData.grossSales
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(grossSales.type),
                    grossSales.quantity,
                    grossSales.total,
                    reportsComparisonPercentageSummary?.grossSales,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            val netSales = reportsData.netSales
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(netSales.type),
                    netSales.quantity,
                    netSales.total,
                    reportsComparisonPercentageSummary?.netSales,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            val refunds = reportsData.refunds
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(refunds.type),
                    refunds.quantity,
                    refunds.total,
                    reportsComparisonPercentageSummary?.refunds,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            val taxes = reportsData.taxes
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(taxes.type),
                    taxes.quantity,
                    taxes.total,
                    reportsComparisonPercentageSummary?.taxes,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            val tips = reportsData.tips
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(tips.type),
                    tips.quantity,
                    tips.total,
                    reportsComparisonPercentageSummary?.tips,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            val unpaid = reportsData.unpaid
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(unpaid.type),
                    unpaid.quantity,
                    unpaid.total,
                    reportsComparisonPercentageSummary?.unpaidAmounts,
                    bold = false,
                    hideBottomLine = false
                ).root
            )

            // As the last row, voids is the only one that drops its bottom line.
            val voids = reportsData.voids
            nativeReportsDetailsList.addView(
                createDetailsRow(
                    getTotalTypeLabel(voids.type),
                    voids.quantity,
                    voids.total,
                    reportsComparisonPercentageSummary?.voids,
                    bold = false,
                    hideBottomLine = true
                ).root
            )

            // Total Row values
            totalsView.nativeReportsTotalValue.setTotalText(reportsData.total)
        }
    }

    /**
     * Rebuilds the chart container. Month and custom ranges, together with the tablet flag, decide
     * whether x labels are shortened. That choice, the comparison flag and the entry count decide
     * whether the scroll indicator shows.
     */
    fun showVolumeCharts(volumeCharts: ReportsVolumeCharts, isComparison: Boolean) {
        showChartsContent()

        val isMonthSelected = selectedTab == NativeReportsTypeFrequencies.MONTH
        val isCustomSelected = selectedTab == NativeReportsTypeFrequencies.CUSTOM
        val isTablet = deviceUtil.isTablet()
        val shortenXLabels = NativeReportsChartsUtil.shouldShortenXLabels(isTablet, isMonthSelected || isCustomSelected)

        val barChartView =
            NativeReportsChartsUtil.getVolumeBarChart(requireContext(), volumeCharts, isComparison, shortenXLabels)

        binding.apply {
            nativeReportsCharts.let {
                // Assumes the chart returned by NativeReportsChartsUtil holds BarData. Any other
                // data type would throw on this cast.
                val countOfBarEntries = (barChartView.data as BarData).entryCount
                nativeReportsChartScrollIndicator.visibility =
                    if (NativeReportsChartsUtil.showShowScrollIndicator(
                            shortenXLabels,
                            isComparison,
                            countOfBarEntries
                        )
                    ) View.VISIBLE else View.GONE

                it.removeAllViews()

                // A chart with zero entries is replaced by the empty message, so an empty range
                // never shows a blank axis.
                if (countOfBarEntries <= 0) {
                    it.handleEmptyChartsMessage()
                } else {
                    it.addView(barChartView)
                }
            }
        }
    }

    /**
     * The chart container and its error message are mutually exclusive, and showChartsContent
     * reverses this.
     */
    private fun showChartsError() {
        binding.apply {
            nativeReportsCharts.visibility = View.GONE
            showError(nativeReportsNoChartAvailableMessage)
        }
    }

    private fun showChartsContent() {
        binding.apply {
            nativeReportsCharts.visibility = View.VISIBLE
            nativeReportsNoChartAvailableMessage.root.visibility = View.GONE
        }
    }

    /**
     * Mirrors the chart error handling for the details list, and showDetailsContent reverses it.
     */
    private fun showDetailsError() {
        binding.apply {
            nativeReportsDetailsList.visibility = View.GONE
            showError(nativeReportsDetailsErrorMessage)
        }
    }

    private fun showDetailsContent() {
        binding.apply {
            nativeReportsDetailsList.visibility = View.VISIBLE
            nativeReportsDetailsErrorMessage.root.visibility = View.GONE
        }
    }

    /**
     * Returns the label for the given volume total type
     */
    private fun getTotalTypeLabel(type: ReportsVolumeTotalTypes): String = when (type) {
        // Maps every ReportsVolumeTotalTypes value to its string resource. The when is exhaustive,
        // so adding an enum value fails compilation until it is mapped here.
        ReportsVolumeTotalTypes.DISCOUNT -> getString(R.string.native_reports_discount)
        ReportsVolumeTotalTypes.GROSS_SALES -> getString(R.string.native_reports_gross_sales)
        ReportsVolumeTotalTypes.NET_SALES -> getString(R.string.native_reports_net_sales)
        ReportsVolumeTotalTypes.REFUNDS -> getString(R.string.native_reports_refunds)
        ReportsVolumeTotalTypes.TAXES -> getString(R.string.native_reports_taxes)
        ReportsVolumeTotalTypes.TIPS -> getString(R.string.native_reports_tips)
        ReportsVolumeTotalTypes.UNPAID -> getString(R.string.native_reports_unpaid)
        ReportsVolumeTotalTypes.VOID -> getString(R.string.native_reports_void)
    }

    override fun getTabLayout(): TabLayout? = binding.nativeReportsLayoutContainer.frequenciesTabs

    override fun getNativeReportsComparisonViewModel(): NativeReportsComparisonViewModel? =
        comparisonViewModel

    /**
     * Keeps the current tab when one is selected and falls back to TODAY otherwise.
     */
    override fun getDefaultTab(): NativeReportsTypeFrequencies? =
        selectedTab ?: NativeReportsTypeFrequencies.TODAY

    override fun onCustomTabSupported(): Boolean = true

    /**
     * Hides both content areas, both error messages and both banners. Each caller then shows only
     * the banner it needs.
     */
    private fun hideAllSections() {
        binding.apply {
            nativeReportsDetailsList.visibility = View.GONE
            nativeReportsDetailsErrorMessage.root.visibility = View.GONE
            nativeReportsCharts.visibility = View.GONE
            nativeReportsNoChartAvailableMessage.root.visibility = View.GONE
            nativeReportsCustomBanner.hide()
            nativeReportsCommonBanner.hide()
        }
    }
}
