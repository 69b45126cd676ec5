package com.jalrorex.presentation.views.nativereports

import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.common.Money
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.LayoutNativeReportsCommonBannerBinding
import com.jalrorex.panywhere.presentation.databinding.LayoutNativeReportsCustomBannerBinding
import com.jalrorex.panywhere.presentation.databinding.LayoutNativeReportsCustomErrorBinding
import com.jalrorex.panywhere.presentation.databinding.LayoutNativeReportsEmptyChartBannerBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonState
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportsComparisonViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDateTime
import kotlin.math.abs
import kotlinx.parcelize.Parcelize

/**
 * Base of the report screens of NativeReportsActivity (volume, payment types, top sellers, more).
 * It fills the screen's frequency tabs (today, yesterday, week, month, year and, where supported,
 * a custom range), turns a tab choice into the [IFrequenciesBasedFragment] callbacks, opens the
 * custom-dates sheet, and draws the banners and error views the reports share.
 */
abstract class NativeReportsTypeFragment : Fragment(), IFrequenciesBasedFragment,
    NativeReportsCustomDatesFragment.OnUserActions {

    /** The report screens of the bottom navigation. */
    enum class NativeReportsType { VOLUME, PAYMENT_TYPES, TOP_SELLER, MORE }

    /** The periods a report covers; parcelable so the comparison sheet gets it in its arguments. */
    @Parcelize
    enum class NativeReportsTypeFrequencies(@StringRes val labelRes: Int) : Parcelable {
        /**
         * The order here is the order of the tabs.
         */
        TODAY(R.string.today),
        YESTERDAY(R.string.native_reports_frequencies_tab_yesterday),
        WEEK(R.string.native_reports_frequencies_tab_week),
        MONTH(R.string.native_reports_frequencies_tab_month),
        YEAR(R.string.year),
        /**
         * This tab is left out unless onCustomTabSupported() returns true.
         */
        CUSTOM(R.string.native_reports_frequencies_tab_custom),
    }

    /** The frequency whose report is shown; null until a tab has been chosen. */
    var selectedTab: NativeReportsTypeFrequencies? = null
        /**
         * Set only by a chosen non-custom tab or by applied custom dates.
         */
        private set

    /**
     * The last applied range. Reopening the sheet starts from it unless onPreCustomClicked cleared
     * it.
     */
    private var customStart: LocalDateTime? = null
    private var customEnd: LocalDateTime? = null

    /** Screens that compare periods hand out their comparison view model here. */
    open fun getNativeReportsComparisonViewModel(): NativeReportsComparisonViewModel? = null

    /** A custom range has no earlier period of the same length, so it cannot be compared. */
    fun isComparisonSupportedBySelectedTab(): Boolean =
        selectedTab != null && selectedTab != NativeReportsTypeFrequencies.CUSTOM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpFrequencyTabs()
    }

    private fun setUpFrequencyTabs() {
        // A screen without a tab layout gets no frequency tabs.
        val tabs = getTabLayout() ?: return
        tabs.removeAllTabs()
        NativeReportsTypeFrequencies.entries
            .filter { it != NativeReportsTypeFrequencies.CUSTOM || onCustomTabSupported() }
            .forEach { frequency ->
                tabs.addTab(tabs.newTab().setText(frequency.labelRes).setTag(frequency), false)
            }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Every tab in this layout is tagged with a frequency above.
                onFrequencySelected(tab.tag as NativeReportsTypeFrequencies)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            // Tapping the custom tab again lets the user pick other dates.
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (tab.tag == NativeReportsTypeFrequencies.CUSTOM) {
                    onFrequencySelected(NativeReportsTypeFrequencies.CUSTOM)
                }
            }
        })
        // Selecting the default fires onTabSelected, which loads the report, so subclasses finish
        // their own setup before calling this.
        getDefaultTab()?.let { selectTab(it) }
    }

    private fun onFrequencySelected(frequency: NativeReportsTypeFrequencies) {
        // Choosing custom leaves selectedTab alone. Only applied dates change it, so cancelling
        // keeps the earlier period.
        if (frequency == NativeReportsTypeFrequencies.CUSTOM) {
            onPreCustomClicked()
            showCustomDates(
                customStart ?: NativeReportsDateTimeCalculator.getTodayDateAndTime(),
                customEnd ?: NativeReportsDateTimeCalculator.getTodayDateAndTime()
            )
            return
        }
        // Set before the callbacks, so they and the banner see the new period.
        selectedTab = frequency
        onPreFrequencyTabClicked()
        when (frequency) {
            NativeReportsTypeFrequencies.TODAY -> onTodayClicked()
            NativeReportsTypeFrequencies.YESTERDAY -> onYesterdayClicked()
            NativeReportsTypeFrequencies.WEEK -> onWeekClicked()
            NativeReportsTypeFrequencies.MONTH -> onMonthClicked()
            NativeReportsTypeFrequencies.YEAR -> onYearClicked()
            // Handled above; listed only so the when stays exhaustive.
            NativeReportsTypeFrequencies.CUSTOM -> Unit
        }
    }

    private fun showCustomDates(start: LocalDateTime, end: LocalDateTime) {
        NativeReportsCustomDatesFragment.newInstance(start, end, this)
            .show(childFragmentManager, NativeReportsCustomDatesFragment::class.java.simpleName)
    }

    /** A new custom range starts from today unless [clear] is false and one was chosen before. */
    override fun onPreCustomClicked(clear: Boolean) {
        if (clear) {
            customStart = null
            customEnd = null
        }
    }

    override fun datesApplied(startDate: LocalDateTime, endDate: LocalDateTime) {
        // Set before onCustomClicked, so the subclass sees CUSTOM as the chosen period.
        selectedTab = NativeReportsTypeFrequencies.CUSTOM
        customStart = startDate
        customEnd = endDate
        onCustomClicked(startDate, endDate)
    }

    /** Leaving the sheet without dates goes back to the period shown before. */
    override fun cancelClicked() {
        // The custom tab is the one showing as selected, so selecting the earlier tab fires
        // onTabSelected and reloads its report. If the earlier period was itself custom, nothing
        // changes.
        selectedTab?.takeIf { it != NativeReportsTypeFrequencies.CUSTOM }?.let { selectTab(it) }
    }

    override fun selectTab(tab: NativeReportsTypeFrequencies) {
        // Found by tag, not position, because the custom tab may be absent. A frequency with no
        // tab selects nothing.
        val tabs = getTabLayout() ?: return
        (0 until tabs.tabCount).map { tabs.getTabAt(it) }
            .firstOrNull { it?.tag == tab }
            ?.select()
    }

    // ----- banners and messages shared by the report screens -----

    /** Shows the chosen period, and the comparison applied to it with its clear action. */
    fun LayoutNativeReportsCommonBannerBinding.setCommonBanner() {
        // Nothing is shown before a period is chosen.
        val tab = selectedTab ?: return
        root.visibility = View.VISIBLE
        val comparison = getNativeReportsComparisonViewModel()?.getComparisonState(tab)
        if (comparison is NativeReportsComparisonState.ComparisonAvailable) {
            // The tab's label, then the comparison's display text.
            currentSelection.text = getString(R.string.two_input_space, getString(tab.labelRes), comparison.displayText)
            clearFilters.visibility = View.VISIBLE
            clearFilters.setOnClickListener { onClearFiltersClicked() }
        } else {
            currentSelection.text = getString(tab.labelRes)
            clearFilters.visibility = View.GONE
        }
    }

    /**
     * This and the extension would both compile to setCommonBanner(binding) on the JVM; the
     * JvmName keeps them apart.
     */
    @JvmName("setCommonBannerOf")
    fun setCommonBanner(banner: LayoutNativeReportsCommonBannerBinding) = banner.setCommonBanner()

    /** Shows the custom range and lets the user change it. */
    fun LayoutNativeReportsCustomBannerBinding.setUp(startDateAndTime: LocalDateTime, endDateAndTime: LocalDateTime) {
        root.visibility = View.VISIBLE
        customTextViewLabel.text = with(NativeReportsDateTimeCalculator) {
            "${startDateAndTime.mapForReportsCustomRangeUIAmPm()} - ${endDateAndTime.mapForReportsCustomRangeUIAmPm()}"
        }
        editCustomDates.setOnClickListener { showCustomDates(startDateAndTime, endDateAndTime) }
    }

    /**
     * The JvmName keeps this apart from the extension setUp, which has the same JVM signature.
     */
    @JvmName("setUpBanner")
    fun setUp(banner: LayoutNativeReportsCustomBannerBinding, startDateAndTime: LocalDateTime, endDateAndTime: LocalDateTime) =
        banner.setUp(startDateAndTime, endDateAndTime)

    fun LayoutNativeReportsCommonBannerBinding.hide() {
        root.visibility = View.GONE
    }

    fun LayoutNativeReportsCustomBannerBinding.hide() {
        root.visibility = View.GONE
    }

    /** In comparison mode the banner offers to clear the comparison. */
    fun LayoutNativeReportsCommonBannerBinding.showComparisonIcon() {
        clearFilters.visibility = View.VISIBLE
        clearFilters.setOnClickListener { onClearFiltersClicked() }
    }

    fun LayoutNativeReportsCommonBannerBinding.hideComparisonIcon() {
        clearFilters.visibility = View.GONE
    }

    fun LayoutNativeReportsCustomErrorBinding.showError() {
        root.visibility = View.VISIBLE
    }

    /**
     * The JvmName keeps this apart from the extension showError, which has the same JVM signature.
     */
    @JvmName("showErrorOf")
    fun showError(error: LayoutNativeReportsCustomErrorBinding) = error.showError()

    /** Replaces the chart area's content with the no-data message. */
    fun FrameLayout.handleEmptyChartsMessage() {
        removeAllViews()
        // Inflated straight into this frame; the views removed above keep the message from
        // stacking.
        LayoutNativeReportsEmptyChartBannerBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun TextView.boldText(bold: Boolean) {
        setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }

    fun TextView.setTotalText(total: Money) {
        text = total.toDollarString()
    }

    /** Two decimal places, half up: 12.345f gives 12.35f. */
    fun Float.roundFloatDecimalPlaces(): Float =
        BigDecimal(toDouble()).setScale(2, RoundingMode.HALF_UP).toFloat()

    /** True for values that show as 0.00 with two decimals, e.g. 0.004f or -0.001f. */
    fun equalsZeroWithError(value: Float): Boolean = abs(value) < ZERO_ERROR

    companion object {
        /**
         * Half of the last shown digit: under 0.005 shows as 0.00, while 0.005 rounds half up to
         * 0.01.
         */
        private const val ZERO_ERROR = 0.005f
    }
}
