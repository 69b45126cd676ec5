/*
 * Contract for report fragments filtered by frequency tabs: today, yesterday, week, month, year
 * and a custom date range. Click handlers default to no-ops, while tab lookup, selection and
 * custom-tab support must be implemented.
 */
package com.jalrorex.presentation.views.nativereports

import com.google.android.material.tabs.TabLayout
import com.jalrorex.presentation.views.nativereports.NativeReportsTypeFragment.NativeReportsTypeFrequencies

import java.time.LocalDateTime

interface IFrequenciesBasedFragment {

    fun onPreFrequencyTabClicked()

    /**
     * clear defaults to false when omitted.
     */
    fun onPreCustomClicked(clear: Boolean = false)

    fun onTodayClicked() { }

    fun onYesterdayClicked() { }

    fun onWeekClicked() { }

    fun onMonthClicked() { }

    fun onYearClicked() { }

    fun onCustomClicked(startDateAndTime: LocalDateTime,endDateAndTime: LocalDateTime) { }

    fun onClearFiltersClicked() { }

    fun getDefaultTab(): NativeReportsTypeFrequencies?

    fun onCustomTabSupported(): Boolean

    fun selectTab(tab: NativeReportsTypeFrequencies)

    fun getTabLayout(): TabLayout?

}
