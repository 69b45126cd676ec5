/*
 * Keeps the date range for the selected frequency tab and opens the flash or product-sales report
 * screen with that range. The base class calls the frequency callbacks, and each one swaps the
 * visible banner and stores the start and end dates. openReport packs the report kind, the request
 * type and those dates into the Intent extras. startDate and endDate are lateinit, so a card tap
 * before any frequency callback has run throws.
 */
package com.jalrorex.presentation.views.nativereports

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.panywhere.presentation.databinding.FragmentNativeReportsMoreBinding
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.nativereports.toNativeReportRequestType
import java.time.LocalDateTime

class NativeReportsMoreFragment : NativeReportsTypeFragment() {

    companion object {
        fun newInstance(): NativeReportsMoreFragment {
            return NativeReportsMoreFragment()
        }
    }

    private val binding by viewBinding(FragmentNativeReportsMoreBinding::bind)

    private lateinit var startDate: LocalDateTime
    private lateinit var endDate: LocalDateTime

    /**
     * Today's range uses the same timestamp for both ends, and the common banner replaces
     * whichever banner was shown before.
     */
    override fun onPreFrequencyTabClicked() {
        hideBanners()
        setCommonBanner(binding.nativeReportsCommonBanner)

        val date = NativeReportsDateTimeCalculator.getTodayDateAndTime()
        startDate = date
        endDate = date
    }

    /**
     * Banner handling is left to the base class. Only yesterday's timestamp is stored, as both
     * start and end.
     */
    override fun onYesterdayClicked() {
        super.onYesterdayClicked()

        val date = NativeReportsDateTimeCalculator.getYesterdayDateAndTime()
        startDate = date
        endDate = date
    }

    /**
     * The custom banner shows the chosen range, and the same range is saved for openReport.
     */
    override fun onCustomClicked(startDateAndTime: LocalDateTime, endDateAndTime: LocalDateTime) {
        super.onCustomClicked(startDateAndTime, endDateAndTime)
        hideBanners()

        setUp(binding.nativeReportsCustomBanner, startDateAndTime, endDateAndTime)
        startDate = startDateAndTime
        endDate = endDateAndTime
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return FragmentNativeReportsMoreBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpListeners()
    }

    private fun setUpListeners() =
        with(binding) {
            // 0: flash report, 1: product sales report
            nativeReportsFlashCard.setOnClickListener {
                openReport(0)
            }
            nativeReportsProductSalesCard.setOnClickListener {
                openReport(1)
            }
        }

    /**
     * The extras use plain string keys, so they must match the keys the launched activity reads.
     */
    private fun openReport(typeOrdinal: Int) {
        val intent = Intent(requireContext(), NativeReportsFlashAndProductSalesActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("KEY_REPORT_TYPE_PARAM", typeOrdinal)
        // When no tab is selected, a null request type is stored under this key.
        bundle.putSerializable("KEY_REQUEST_TYPE", selectedTab?.toNativeReportRequestType())
        bundle.putSerializable("KEY_START_DATE_PARAM", startDate)
        bundle.putSerializable("KEY_END_DATE_PARAM", endDate)
        intent.putExtras(bundle)
        requireActivity().startActivity(intent)
    }

    private fun hideBanners() {
        binding.nativeReportsCommonBanner.hide()
        binding.nativeReportsCustomBanner.hide()
    }

    /**
     * Falls back to TODAY only while no tab has been selected.
     */
    override fun getDefaultTab(): NativeReportsTypeFrequencies? {
        return selectedTab ?: NativeReportsTypeFrequencies.TODAY
    }

    override fun getTabLayout(): TabLayout? {
        return binding.nativeReportsLayoutContainer.frequenciesTabs
    }

    /**
     * Enables the custom tab, whose selection leads to onCustomClicked with the chosen range.
     */
    override fun onCustomTabSupported(): Boolean {
        return true
    }
}
