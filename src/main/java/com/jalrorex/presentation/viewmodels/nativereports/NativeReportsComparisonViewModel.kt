/*
 * Keeps, for each report frequency tab, whether a comparison with an earlier period is chosen. It
 * also builds that tab's option list and the earlier date a comparison uses. A caller lists
 * options, works out the date with getComparisonDate, then stores the choice with applyComparison
 * or clears it with removeFilters. The per-tab choices live in a private map outside the UI state;
 * the UI state only carries the onComparisonUpdated flag, which onFiltersUpdateHandled resets to
 * false.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import android.content.Context
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.views.nativereports.NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType
import com.jalrorex.presentation.views.nativereports.NativeReportsTypeFragment.NativeReportsTypeFrequencies
import java.time.LocalDateTime

/**
 * View model for comparison options on native reports filters
 */
class NativeReportsComparisonViewModel(
    dispatchers: CoroutineDispatchers,
    context: Context
) : BaseViewModel<NativeReportsComparisonViewModelState>(context, dispatchers) {

    // Store comparison state for each frequency tab
    private val comparisonStates = mutableMapOf<NativeReportsTypeFrequencies, NativeReportsComparisonState>().apply {
        // Every tab starts with NoComparison; later calls replace entries but never remove them.
        put(NativeReportsTypeFrequencies.TODAY, NativeReportsComparisonState.NoComparison)
        put(NativeReportsTypeFrequencies.YESTERDAY, NativeReportsComparisonState.NoComparison)
        put(NativeReportsTypeFrequencies.WEEK, NativeReportsComparisonState.NoComparison)
        put(NativeReportsTypeFrequencies.MONTH, NativeReportsComparisonState.NoComparison)
        put(NativeReportsTypeFrequencies.YEAR, NativeReportsComparisonState.NoComparison)
        put(NativeReportsTypeFrequencies.CUSTOM, NativeReportsComparisonState.NoComparison)
    }

    override fun initialState(): NativeReportsComparisonViewModelState {
        return NativeReportsComparisonViewModelState()
    }

    /**
     * markFiltersRemoved sets the same value, so this flag alone cannot tell an apply from a
     * remove.
     */
    private fun markComparisonApplied(
        state: NativeReportsComparisonViewModelState
    ): NativeReportsComparisonViewModelState {
        return state.copy(onComparisonUpdated = true)
    }

    /**
     * Returning the flag to false lets the next apply or remove show up as a change from false to
     * true.
     */
    private fun clearFiltersPending(
        state: NativeReportsComparisonViewModelState
    ): NativeReportsComparisonViewModelState {
        return state.copy(onComparisonUpdated = false)
    }

    private fun markFiltersRemoved(
        state: NativeReportsComparisonViewModelState
    ): NativeReportsComparisonViewModelState {
        return state.copy(onComparisonUpdated = true)
    }

    /**
     * Gets the comparison filter options based on the frequency
     */
    fun getComparisonFilterOptions(
        frequency: NativeReportsTypeFrequencies
    ): ArrayList<NativeReportsComparisonOption> {
        val options = ArrayList<NativeReportsComparisonOption>()

        // NONE is always first and is the only option passed selected = true, so the list opens
        // with no comparison chosen.
        options.add(
            NativeReportsComparisonOptionType.NONE.toOption(
                frequency = frequency,
                context = context,
                selected = true
            )
        )

        options.add(
            NativeReportsComparisonOptionType.LAST.toOption(
                frequency = frequency,
                context = context
            )
        )

        // YEAR gets four options (none, last, last two, last three); every other frequency gets
        // five (none, last, last three, last six, last nine).
        if(frequency == NativeReportsTypeFrequencies.YEAR) {
            options.add(
                NativeReportsComparisonOptionType.LAST_TWO.toOption(
                    frequency = frequency,
                    context = context
                )
            )

            options.add(
                NativeReportsComparisonOptionType.LAST_THREE.toOption(
                    frequency = frequency,
                    context = context
                )
            )
        }
        else {
            //Add last 3, 6, 9 options
            options.add(
                NativeReportsComparisonOptionType.LAST_THREE.toOption(
                    frequency = frequency,
                    context = context
                )
            )

            options.add(
                NativeReportsComparisonOptionType.LAST_SIX.toOption(
                    frequency = frequency,
                    context = context
                )
            )

            options.add(
                NativeReportsComparisonOptionType.LAST_NINE.toOption(
                    frequency = frequency,
                    context = context
                )
            )
        }

        return options
    }

    /**
     * Applies a comparison to reports and stores the comparison state.
     */
    fun applyComparison(
        frequency: NativeReportsTypeFrequencies,
        comparisonDate: LocalDateTime,
        currentSelectedDate: LocalDateTime,
        displayName: String
    ) {
        // Store the comparison state
        val comparisonState = NativeReportsComparisonState.ComparisonAvailable(
            tabFrequency = frequency,
            comparisonDate = comparisonDate,
            currentSelectedDate = currentSelectedDate,
            displayText = displayName
        )
        // Overwrites any earlier comparison for this tab only; other tabs keep their state.
        comparisonStates[frequency] = comparisonState

        // The map is updated before the flag is raised, so an observer reacting to the flag reads
        // the new entry through getComparisonState.
        updateUiState { markComparisonApplied(this) }
    }

    /**
     * Calculates the comparison date based on the selected frequency, current date,
     * and how many periods back
     */
    fun getComparisonDate(
        selectedTabFrequency: NativeReportsTypeFrequencies,
        currentSelectedDate: LocalDateTime,
        optionType: NativeReportsComparisonOptionType
    ): LocalDateTime {
        // The option's length is the number of periods to step back; the frequency below sets the
        // unit.
        val periodsBack = optionType.length

        // With a length of 3, WEEK steps back 21 days and MONTH steps back three months; java.time
        // clamps a day past the target month's end, so day 31 can become day 30 or earlier. The
        // when has no else branch, so a new frequency must be added here before the code compiles.
        return when (selectedTabFrequency) {
            NativeReportsTypeFrequencies.TODAY,
            NativeReportsTypeFrequencies.YESTERDAY,
            NativeReportsTypeFrequencies.CUSTOM -> currentSelectedDate.minusDays(periodsBack)
            NativeReportsTypeFrequencies.WEEK -> currentSelectedDate.minusWeeks(periodsBack)
            NativeReportsTypeFrequencies.MONTH -> currentSelectedDate.minusMonths(periodsBack)
            NativeReportsTypeFrequencies.YEAR -> currentSelectedDate.minusYears(periodsBack)
        }
    }

    /**
     * Gets the comparison state for a specific frequency tab
     */
    fun getComparisonState(frequency: NativeReportsTypeFrequencies): NativeReportsComparisonState {
        // Returns NoComparison when the map has no entry for the frequency.
        return comparisonStates[frequency] ?: NativeReportsComparisonState.NoComparison
    }

    /**
     * Resets the filter update flag after it has been processed
     */
    fun onFiltersUpdateHandled() {
        // The observer calls this once it has handled the flag set by applyComparison or
        // removeFilters.
        updateUiState {
            clearFiltersPending(this)
        }
    }

    /**
     * Removes comparison filters for a specific frequency
     */
    fun removeFilters(frequency: NativeReportsTypeFrequencies) {
        // Resets only this tab and still raises the update flag, even if the tab had no
        // comparison.
        comparisonStates[frequency] = NativeReportsComparisonState.NoComparison
        updateUiState { markFiltersRemoved(this) }
    }

    //Models
    class NativeReportsComparisonOption(
        val displayName: String = "N/A",
        var isSelected: Boolean = false,
        val optionType: NativeReportsComparisonOptionType
    )
}
