/*
 * Shows a payment-types report as a pie chart plus a table of detail rows, switching between a
 * card-brand view and a payment-method view through a second TabLayout. The frequency callbacks
 * inherited from the base class adjust the start and end date fields and then reselect the current
 * payment-type tab. That selection goes through the tab listener to handleTabSelected, which asks
 * the shared view model for the report using the selected frequency and dates. Results come back
 * through observeUiState while the fragment is resumed, and showPaymentTypes rebuilds the rows and
 * the chart for whichever tab is current. The tabs must be created and the listener attached
 * before the first selectTab call, or the initial load never fires.
 */
package com.jalrorex.presentation.views.nativereports

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.tabs.TabLayout
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.reports.ReportsCreditCardNetworks
import com.jalrorex.domain.reports.ReportsPaymentMethods
import com.jalrorex.domain.reports.ReportsPaymentTypes
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsPaymentTypesBinding
import com.jalrorex.panywhere.presentation.databinding.NativeReportsPaymentTypesDetailsLayoutBinding
import com.jalrorex.presentation.util.NativeReportsChartsUtil
import com.jalrorex.presentation.util.isTablet
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.NativeReportViewModel
import com.jalrorex.presentation.viewmodels.nativereports.toNativeReportRequestType
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.time.LocalDateTime

class NativeReportsPaymentTypesFragment : NativeReportsTypeFragment() {

    private val binding by viewBinding(FragmentNativeReportsPaymentTypesBinding::bind)
    private val reportsViewModel: NativeReportViewModel by sharedViewModel()

    /**
     * Both ends of the range start at today. The preset-frequency and custom-range callbacks below
     * overwrite them before the next request is sent.
     */
    private var startDateAndTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
    private var endDateAndTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()

    /**
     * Falls back to TODAY when the base class has no frequency selected yet.
     */
    override fun getDefaultTab(): NativeReportsTypeFrequencies = selectedTab ?: NativeReportsTypeFrequencies.TODAY

    override fun getTabLayout(): TabLayout = binding.nativeReportsLayoutContainer.frequenciesTabs

    override fun onCustomTabSupported(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return FragmentNativeReportsPaymentTypesBinding.inflate(inflater, container, false).root
    }

    /**
     * Stores the custom range and then reselects the current tab, so the listener sends a new
     * request with these dates.
     */
    override fun onCustomClicked(startDateAndTime: LocalDateTime, endDateAndTime: LocalDateTime) {
        hideBanners()
        binding.nativeReportsCustomBanner.setUp(startDateAndTime, endDateAndTime)

        this.startDateAndTime = startDateAndTime
        this.endDateAndTime = endDateAndTime
        selectTab(selectedTabIndex)
    }

    /**
     * Leaves the date fields unchanged and only reselects the current tab, so the reload picks up
     * the new frequency through selectedTab.
     */
    override fun onMonthClicked() {
        super.onMonthClicked()
        selectTab(selectedTabIndex)
    }

    /**
     * Resets the banners and the range to today before a preset frequency is handled.
     * onYesterdayClicked then overrides the range afterwards.
     */
    override fun onPreFrequencyTabClicked() {
        hideBanners()
        binding.nativeReportsCommonBanner.setCommonBanner()

        startDateAndTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
        endDateAndTime = startDateAndTime
    }

    override fun onTodayClicked() {
        super.onTodayClicked()
        selectTab(selectedTabIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpListeners()
        // Selecting the card-brand tab here fires onTabSelected, which triggers the first load.
        // This works only because setUpViews adds the tabs unselected and setUpListeners has
        // already attached the listener.
        selectTab(TAB_CARD_BRAND)
        observeUiState()
    }

    override fun onWeekClicked() {
        super.onWeekClicked()
        selectTab(selectedTabIndex)
    }

    override fun onYearClicked() {
        super.onYearClicked()
        selectTab(selectedTabIndex)
    }

    override fun onYesterdayClicked() {
        super.onYesterdayClicked()
        // The start and end are the same value, so the range covers a single point taken from the
        // calculator.
        startDateAndTime = NativeReportsDateTimeCalculator.getYesterdayDateAndTime()
        endDateAndTime = startDateAndTime
        selectTab(selectedTabIndex)
    }

    /**
     * Inflates one detail row. A null count or total hides that column instead of showing an empty
     * value, highlighted bolds every visible text, and color tints the swatch. Every caller in
     * this class passes both count and total and never sets highlighted.
     */
    private fun createDetailsRow(
        paymentType: String,
        count: Int? = null,
        total: Money? = null,
        highlighted: Boolean = false,
        hideDivider: Boolean = false,
        color: Int? = null,
    ): NativeReportsPaymentTypesDetailsLayoutBinding {

        // Inflated without a parent; the callers add the root to binding.details themselves.
        val rowBinding = NativeReportsPaymentTypesDetailsLayoutBinding.inflate(LayoutInflater.from(requireContext()))
        rowBinding.paymentType.text = paymentType
        rowBinding.paymentType.boldText(highlighted)

        if (count != null) {
            rowBinding.count.text = count.toString()
            rowBinding.count.boldText(highlighted)
        } else {
            rowBinding.count.visibility = View.GONE
        }

        if (total != null) {
            rowBinding.total.setTotalText(total)
            rowBinding.total.boldText(highlighted)
        } else {
            rowBinding.total.visibility = View.GONE
        }

        color?.let { rowBinding.paymentTypeColor.backgroundTintList = ColorStateList.valueOf(color) }
        if (hideDivider) rowBinding.bottomDivider.visibility = View.GONE

        return rowBinding
    }

    /**
     * Builds parallel lists in which the colour at index i belongs to slice i. Only networks with
     * a total above zero are included, in the order Discover, Visa, Mastercard, Amex. For example,
     * if Visa is 0 and the other three are positive, the result has three entries and three
     * colours. Each slice label is left empty, and the network name is passed as the entry's data
     * object.
     */
    private fun buildCardNetworkEntries(
        creditCardNetworks: ReportsCreditCardNetworks
    ): Pair<List<PieEntry>, List<Int>> {

        val pieEntries = mutableListOf<PieEntry>()
        val chartColors = mutableListOf<Int>()

        if (creditCardNetworks.discover.total.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                creditCardNetworks.discover.total.toBigDecimal().toFloat(),
                "",
                CreditCardNetwork.DISCOVER.displayName
            )
            chartColors += creditCardNetworks.discover.color
        }

        if (creditCardNetworks.visa.total.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                creditCardNetworks.visa.total.toBigDecimal().toFloat(),
                "",
                CreditCardNetwork.VISA.displayName
            )
            chartColors += creditCardNetworks.visa.color
        }

        if (creditCardNetworks.masterCard.total.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                creditCardNetworks.masterCard.total.toBigDecimal().toFloat(),
                "",
                if (isTablet()) CreditCardNetwork.MASTERCARD.displayName else "MC"
            )
            chartColors += creditCardNetworks.masterCard.color
        }

        if (creditCardNetworks.americanExpress.total.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                creditCardNetworks.americanExpress.total.toBigDecimal().toFloat(),
                "",
                CreditCardNetwork.AMEX.displayName
            )
            chartColors += creditCardNetworks.americanExpress.color
        }

        return pieEntries to chartColors
    }

    /**
     * Works the same way as buildCardNetworkEntries but uses netSales. Methods whose net sales are
     * zero or negative are left out of the chart, so the slice order is gift card, cash, chip
     * read, contactless, keyed, swiped, Apple Pay, ACH among those that remain.
     */
    private fun buildPaymentMethodEntries(
        paymentMethods: ReportsPaymentMethods
    ): Pair<List<PieEntry>, List<Int>> {

        val pieEntries = mutableListOf<PieEntry>()
        val chartColors = mutableListOf<Int>()

        if (paymentMethods.giftCard.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.giftCard.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.gift_card)
            )
            chartColors += paymentMethods.giftCard.color
        }

        if (paymentMethods.cash.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.cash.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.cash)
            )
            chartColors += paymentMethods.cash.color
        }

        if (paymentMethods.chipRead.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.chipRead.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.chip_read)
            )
            chartColors += paymentMethods.chipRead.color
        }

        if (paymentMethods.contactless.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.contactless.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.contactless)
            )
            chartColors += paymentMethods.contactless.color
        }

        if (paymentMethods.keyed.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.keyed.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.keyed)
            )
            chartColors += paymentMethods.keyed.color
        }

        if (paymentMethods.swiped.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.swiped.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.swiped)
            )
            chartColors += paymentMethods.swiped.color
        }

        if (paymentMethods.appleTapToPay.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.appleTapToPay.netSales.toBigDecimal().toFloat(),
                "",
                getString(R.string.apple_pay)
            )
            chartColors += paymentMethods.appleTapToPay.color
        }

        if (paymentMethods.ach.netSales.toBigDecimal().toFloat() > 0f) {
            pieEntries += PieEntry(
                paymentMethods.ach.netSales.toBigDecimal().toFloat(),
                "",
                if (isTablet()) getString(R.string.ach_back_account) else "ACH"
            )
            chartColors += paymentMethods.ach.color
        }

        return pieEntries to chartColors
    }

    private fun hideBanners() {
        binding.nativeReportsCommonBanner.hide()
        binding.nativeReportsCustomBanner.hide()
    }

    /**
     * Does nothing until a frequency is selected, because the request type comes from selectedTab.
     * This reload sends exactly the same request as reloadPaymentMethodReports; which view gets
     * rendered depends only on selectedTabIndex when the result arrives.
     */
    private fun reloadCardBrandReports() {
        if (selectedTab == null) return
        reportsViewModel.getPaymentTypesReports(
            requestType = selectedTab!!.toNativeReportRequestType(),
            startDate = startDateAndTime,
            endDate = endDateAndTime
        )
    }

    private fun reloadPaymentMethodReports() {
        if (selectedTab == null) return
        reportsViewModel.getPaymentTypesReports(
            requestType = selectedTab!!.toNativeReportRequestType(),
            startDate = startDateAndTime,
            endDate = endDateAndTime
        )
    }

    /**
     * getTabAt returns null for an index out of range, and then nothing happens. Selecting a tab
     * that is already selected fires onTabReselected, which the listener also routes to
     * handleTabSelected, so this call always triggers a reload.
     */
    private fun selectTab(tabIndex: Int) {
        binding.tabsPaymentTypes.getTabAt(tabIndex)?.select()
        binding.tabsPaymentTypes.computeScroll()
    }

    private fun setUpListeners() {
        // Reselection is handled the same way as selection, so a frequency change reloads the
        // current tab without switching it.
        binding.tabsPaymentTypes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                handleTabSelected(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                handleTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Not required.
            }
        })
    }

    /**
     * Adds the tabs at the fixed positions TAB_CARD_BRAND and TAB_PAYMENT_METHOD, matching the
     * indices that handleTabSelected checks. Passing false keeps them unselected, so the first
     * real selection happens only after the listener exists.
     */
    private fun setUpViews() {
        binding.tabsPaymentTypes.apply {
            newTab()
                .also { tab ->
                    tab.text = getString(R.string.native_reports_payment_types_tab_card_brand)
                }.run {
                    addTab(this, TAB_CARD_BRAND, false)
                }

            newTab()
                .also { tab ->
                    tab.text = getString(R.string.native_reports_payment_types_tab_method)
                }.run {
                    addTab(this, TAB_PAYMENT_METHOD, false)
                }
        }
    }

    private fun observeUiState() {
        lifecycleScope.launch {
            // Collection runs only while the fragment is resumed and starts again on each resume,
            // so the latest state is drawn again when the user returns.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Data and the error flag are checked separately, so a single emission can both
                // render a report and show the error layouts.
                reportsViewModel.uiState.collect { uiState ->
                    uiState.paymentTypesState.reportsPaymentTypes?.also { reportsPaymentTypes ->
                        showPaymentTypes(reportsPaymentTypes)
                    }
                    // showPaymentTypesError reports the error to the view model as handled before
                    // it changes the UI.
                    if (uiState.paymentTypesState.showError) showPaymentTypesError()
                }
            }
        }
    }

    private fun handleTabSelected(tab: TabLayout.Tab?) {
        // A null tab counts as position 0, the card-brand tab. Any other position matches neither
        // branch and is ignored.
        when (tab?.position ?: 0) {
            TAB_CARD_BRAND -> {
                selectedTabIndex = TAB_CARD_BRAND
                reloadCardBrandReports()
            }

            TAB_PAYMENT_METHOD -> {
                selectedTabIndex = TAB_PAYMENT_METHOD
                reloadPaymentMethodReports()
            }
        }
    }

    /**
     * Reads the shared companion field rather than the TabLayout's own selection.
     */
    private fun isCardBrandTabSelected() = selectedTabIndex == TAB_CARD_BRAND

    /**
     * Replaces any earlier chart with a new one. showChartsContent also hides the chart error
     * layout left by an earlier failure.
     */
    private fun showChart(data: Pair<List<PieEntry>, List<Int>>) {
        showChartsContent()
        val sampleChart = NativeReportsChartsUtil.constructPieChart(requireContext(), data)
        binding.charts.removeAllViews()
        binding.charts.addView(sampleChart)
    }

    /**
     * Clears the table and then adds four rows in the fixed order Visa, Mastercard, Discover,
     * Amex. Unlike the chart, networks with a zero total still get a row. The last row hides its
     * divider so the table ends cleanly.
     */
    private fun showCreditCardNetworks(creditCardNetworks: ReportsCreditCardNetworks) {
        showDetailsContent()
        binding.details.removeAllViews()

        createDetailsRow(
            CreditCardNetwork.VISA.displayName,
            creditCardNetworks.visa.quantity,
            creditCardNetworks.visa.total,
            color = creditCardNetworks.visa.color
        ).also { rowBinding ->
            binding.details.addView(rowBinding.root)
        }

        createDetailsRow(
            CreditCardNetwork.MASTERCARD.displayName,
            creditCardNetworks.masterCard.quantity,
            creditCardNetworks.masterCard.total,
            color = creditCardNetworks.masterCard.color
        ).also { rowBinding ->
            binding.details.addView(rowBinding.root)
        }

        createDetailsRow(
            CreditCardNetwork.DISCOVER.displayName,
            creditCardNetworks.discover.quantity,
            creditCardNetworks.discover.total,
            color = creditCardNetworks.discover.color
        ).also { rowBinding ->
            binding.details.addView(rowBinding.root)
        }

        createDetailsRow(
            CreditCardNetwork.AMEX.displayName,
            creditCardNetworks.americanExpress.quantity,
            creditCardNetworks.americanExpress.total,
            color = creditCardNetworks.americanExpress.color,
            hideDivider = true
        ).also { rowBinding ->
            binding.details.addView(rowBinding.root)
        }
    }

    /**
     * Adds eight rows in a fixed order whether or not their net sales are zero. ACH comes last
     * with its divider hidden and always uses the full label.
     */
    private fun showPaymentMethods(paymentMethods: ReportsPaymentMethods) {
        showDetailsContent()
        binding.details.removeAllViews()

        createDetailsRow(
            getString(R.string.cash),
            paymentMethods.cash.quantity,
            paymentMethods.cash.netSales,
            color = paymentMethods.cash.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.chip_read),
            paymentMethods.chipRead.quantity,
            paymentMethods.chipRead.netSales,
            color = paymentMethods.chipRead.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.contactless),
            paymentMethods.contactless.quantity,
            paymentMethods.contactless.netSales,
            color = paymentMethods.contactless.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.keyed),
            paymentMethods.keyed.quantity,
            paymentMethods.keyed.netSales,
            color = paymentMethods.keyed.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.apple_pay),
            paymentMethods.appleTapToPay.quantity,
            paymentMethods.appleTapToPay.netSales,
            color = paymentMethods.appleTapToPay.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.gift_card),
            paymentMethods.giftCard.quantity,
            paymentMethods.giftCard.netSales,
            color = paymentMethods.giftCard.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.swiped),
            paymentMethods.swiped.quantity,
            paymentMethods.swiped.netSales,
            color = paymentMethods.swiped.color
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }

        createDetailsRow(
            getString(R.string.ach_back_account),
            paymentMethods.ach.quantity,
            paymentMethods.ach.netSales,
            color = paymentMethods.ach.color,
            hideDivider = true
        ).also { rowBinding -> binding.details.addView(rowBinding.root) }
    }

    /**
     * The view is chosen from selectedTabIndex at the moment the data arrives, not from the tab
     * that sent the request. The card view uses creditCardsNetwork and the method view uses
     * paymentMethods for both the table and the chart.
     */
    private fun showPaymentTypes(reportsPaymentTypes: ReportsPaymentTypes) {
        when(isCardBrandTabSelected()) {
            true -> {
                showCreditCardNetworks(creditCardNetworks = reportsPaymentTypes.creditCardsNetwork)
                showChart(data = buildCardNetworkEntries(creditCardNetworks = reportsPaymentTypes.creditCardsNetwork))
            }
            else -> {
                showPaymentMethods(paymentMethods = reportsPaymentTypes.paymentMethods)
                showChart(data = buildPaymentMethodEntries(paymentMethods = reportsPaymentTypes.paymentMethods))
            }
        }
    }

    /**
     * Shows the chart container and hides its error layout; showChartsError does the opposite.
     */
    private fun showChartsContent() {
        binding.charts.visibility = View.VISIBLE
        binding.chartsError.root.visibility = View.GONE
    }

    private fun showChartsError() {
        binding.charts.visibility = View.GONE
        binding.chartsError.showError()
    }

    /**
     * Shows the details container and hides its error layout; showDetailsError does the opposite.
     */
    private fun showDetailsContent() {
        binding.details.visibility = View.VISIBLE
        binding.detailsError.root.visibility = View.GONE
    }

    private fun showDetailsError() {
        binding.details.visibility = View.GONE
        binding.detailsError.showError()
    }

    private fun showDetailsFailure() {
        showDetailsError()
    }

    /**
     * Tells the view model first that the error is handled, then replaces both the table and the
     * chart with their error layouts.
     */
    private fun showPaymentTypesError() {
        reportsViewModel.onPaymentTypesErrorHandled()
        showDetailsFailure()
        showChartsError()
    }

    /**
     * The tab constants are the positions used in setUpViews and handleTabSelected.
     */
    companion object {
        private const val TAB_CARD_BRAND = 0
        private const val TAB_PAYMENT_METHOD = 1
        /**
         * Because it lives in the companion object, this value is shared by every instance of the
         * fragment and stays set after a view is destroyed. onViewCreated resets it to
         * TAB_CARD_BRAND through the first tab selection.
         */
        private var selectedTabIndex = TAB_CARD_BRAND

        /**
         * Takes no arguments, so a new instance starts with today's range and the base-class
         * default frequency.
         */
        fun newInstance(): NativeReportsPaymentTypesFragment {
            return NativeReportsPaymentTypesFragment()
        }
    }
}
