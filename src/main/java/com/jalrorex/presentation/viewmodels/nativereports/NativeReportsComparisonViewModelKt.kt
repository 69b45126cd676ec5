/*
 * Turns a reporting frequency and a chosen comparison option into the localized label shown for
 * that option, and wraps the label in a NativeReportsComparisonOption. toOption calls
 * toDisplayName, which picks one of five count helpers (last, lastTwo, lastThree, lastSix,
 * lastNine) by option type. Each helper then picks a unit string by frequency and, for every
 * frequency but CUSTOM, inserts it into a count-specific format string. Only a Context is needed
 * to resolve resources, and nothing is kept between calls.
 */
@file:JvmName("NativeReportsComparisonViewModelKt")

package com.jalrorex.presentation.viewmodels.nativereports

import android.content.Context

import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.views.nativereports.NativeReportsComparisonOptionsFragment
import com.jalrorex.presentation.views.nativereports.NativeReportsTypeFragment

/**
 * Label for comparing against the single previous period. Apart from TODAY, each branch passes a
 * unit label (day, week tab, month tab or year) as the format argument of R.string.last. For
 * example, WEEK resolves native_reports_frequencies_tab_week first and substitutes it into
 * R.string.last. The when has no else branch, so a new frequency constant fails compilation until
 * this helper and the four helpers like it handle it.
 */
fun NativeReportsTypeFragment.NativeReportsTypeFrequencies.last(context: Context): String = when (this) {
    // Compared against today, the previous period is simply yesterday
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.TODAY -> {
        context.getString(R.string.native_reports_frequencies_tab_yesterday)
    }

    // Unlike TODAY, this case uses the generic day unit inside R.string.last rather than a named
    // day label.
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YESTERDAY -> {
        context.getString(
            R.string.last, context.getString(R.string.day)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.WEEK -> {
        context.getString(
            R.string.last, context.getString(R.string.native_reports_frequencies_tab_week)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.MONTH -> {
        context.getString(
            R.string.last, context.getString(R.string.native_reports_frequencies_tab_month)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YEAR -> {
        context.getString(
            R.string.last, context.getString(R.string.year)
        )
    }

    // CUSTOM yields an empty label instead of a formatted one, so any caller building options for
    // a custom range gets empty text.
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.CUSTOM -> { "" }
}

/**
 * Same unit mapping as last, but formatted through R.string.last_9. TODAY and YESTERDAY share one
 * branch here, so both produce the day-based text, whereas in last TODAY gets its own label.
 */
fun NativeReportsTypeFragment.NativeReportsTypeFrequencies.lastNine(context: Context): String = when (this) {
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.TODAY,
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YESTERDAY -> {
        context.getString(
            R.string.last_9, context.getString(R.string.day)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.WEEK -> {
        context.getString(
            R.string.last_9, context.getString(R.string.native_reports_frequencies_tab_week)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.MONTH -> {
        context.getString(
            R.string.last_9, context.getString(R.string.native_reports_frequencies_tab_month)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YEAR -> {
        context.getString(
            R.string.last_9, context.getString(R.string.year)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.CUSTOM -> { "" }
}

/**
 * Mirrors lastNine with R.string.last_6. Only the format resource differs, so a change to a unit
 * label must be repeated in all five helpers.
 */
fun NativeReportsTypeFragment.NativeReportsTypeFrequencies.lastSix(context: Context): String = when (this) {
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.TODAY,
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YESTERDAY -> {
        context.getString(
            R.string.last_6, context.getString(R.string.day)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.WEEK -> {
        context.getString(
            R.string.last_6, context.getString(R.string.native_reports_frequencies_tab_week)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.MONTH -> {
        context.getString(
            R.string.last_6, context.getString(R.string.native_reports_frequencies_tab_month)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YEAR -> {
        context.getString(
            R.string.last_6, context.getString(R.string.year)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.CUSTOM -> { "" }
}

/**
 * Mirrors lastNine with R.string.last_3, including the shared TODAY/YESTERDAY day branch and the
 * empty CUSTOM result.
 */
fun NativeReportsTypeFragment.NativeReportsTypeFrequencies.lastThree(context: Context): String = when (this) {
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.TODAY,
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YESTERDAY -> {
        context.getString(
            R.string.last_3, context.getString(R.string.day)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.WEEK -> {
        context.getString(
            R.string.last_3, context.getString(R.string.native_reports_frequencies_tab_week)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.MONTH -> {
        context.getString(
            R.string.last_3, context.getString(R.string.native_reports_frequencies_tab_month)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YEAR -> {
        context.getString(
            R.string.last_3, context.getString(R.string.year)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.CUSTOM -> { "" }
}

/**
 * Mirrors lastNine with R.string.last_2.
 */
fun NativeReportsTypeFragment.NativeReportsTypeFrequencies.lastTwo(context: Context): String = when (this) {
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.TODAY,
    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YESTERDAY -> {
        context.getString(
            R.string.last_2, context.getString(R.string.day)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.WEEK -> {
        context.getString(
            R.string.last_2, context.getString(R.string.native_reports_frequencies_tab_week)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.MONTH -> {
        context.getString(
            R.string.last_2, context.getString(R.string.native_reports_frequencies_tab_month)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.YEAR -> {
        context.getString(
            R.string.last_2, context.getString(R.string.year)
        )
    }

    NativeReportsTypeFragment.NativeReportsTypeFrequencies.CUSTOM -> { "" }
}

/**
 * NONE ignores frequency and resolves R.string.none, while each other type delegates to the helper
 * for its count. For example, LAST_SIX with MONTH yields R.string.last_6 filled with the month tab
 * label, and any type except NONE combined with CUSTOM yields an empty string.
 */
fun NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.toDisplayName(
    context: Context,
    frequency: NativeReportsTypeFragment.NativeReportsTypeFrequencies
): String = when (this) {
    NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.NONE -> {
        context.getString(R.string.none)
    }

    NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.LAST -> {
        frequency.last(context)
    }

    NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.LAST_TWO -> {
        frequency.lastTwo(context)
    }

    NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.LAST_THREE -> {
        frequency.lastThree(context)
    }

    NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.LAST_SIX -> {
        frequency.lastSix(context)
    }

    NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.LAST_NINE -> {
        frequency.lastNine(context)
    }
}

/**
 * Builds the option model from the label, the selection flag (false unless given) and this option
 * type itself. Its parameter order is frequency then context, the reverse of toDisplayName, so
 * positional arguments must not be swapped.
 */
fun NativeReportsComparisonOptionsFragment.NativeReportsComparisonOptionType.toOption(
    frequency: NativeReportsTypeFragment.NativeReportsTypeFrequencies,
    context: Context,
    selected: Boolean = false,
) = toDisplayName(context, frequency).let { text ->
    NativeReportsComparisonViewModel.NativeReportsComparisonOption(
        text,
        selected,
        this
    )
}
