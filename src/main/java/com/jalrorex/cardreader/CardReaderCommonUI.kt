/*
 * Picks a battery icon and tint for the active card reader row and writes the whole-number
 * percentage into its label, all in one call on a bound CardReaderActiveDeviceBinding.
 */
package com.jalrorex.cardreader

import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.CardReaderActiveDeviceBinding
import com.jalrorex.presentation.util.getCompatColor
import com.jalrorex.presentation.util.getCompatDrawable

object CardReaderCommonUI {
    private const val FULL_LEVEL_PERCENT = 100.0f
    private const val SIX_BAR_LEVEL_PERCENT = 90.0f
    private const val FIVE_BAR_LEVEL_PERCENT = 70.0f
    private const val FOUR_BAR_LEVEL_PERCENT = 50.0f
    private const val LOW_FOUR_BAR_LEVEL_PERCENT = 40.0f
    private const val THREE_BAR_LEVEL_PERCENT = 30.0f
    private const val ONE_BAR_LEVEL_PERCENT = 20.0f
    fun setupCardReaderBatteryViews(activeCardReaderUi: CardReaderActiveDeviceBinding, percent: Float, isCharging: Boolean) {
        //config battery views
        val iconRes = when {
            isCharging -> R.drawable.ic_battery_charging_full_24
            // Only exactly 100 gets the full icon, so 99.5 stops at the six-bar branch.
            percent == FULL_LEVEL_PERCENT -> R.drawable.ic_battery_full_24
            percent >= SIX_BAR_LEVEL_PERCENT -> R.drawable.ic_battery_6_bar_24
            percent >= FIVE_BAR_LEVEL_PERCENT -> R.drawable.ic_battery_5_bar_24
            percent >= FOUR_BAR_LEVEL_PERCENT -> R.drawable.ic_battery_4_bar_24
            percent >= LOW_FOUR_BAR_LEVEL_PERCENT -> R.drawable.ic_battery_4_bar_24
            percent >= THREE_BAR_LEVEL_PERCENT -> R.drawable.ic_battery_3_bar_24
            percent >= ONE_BAR_LEVEL_PERCENT -> R.drawable.ic_battery_1_bar_24
            else -> R.drawable.ic_battery_std_24
        }
        // toInt truncates, so 99.9 shows as 99.
        val percentInt = percent.toInt()
        activeCardReaderUi.batteryPercentage.text = activeCardReaderUi.batteryPercentage.context.getString(R.string.card_reader_battery_percent_format, percentInt)
        activeCardReaderUi.batteryIcon.apply {
            setImageDrawable(context.getCompatDrawable(iconRes))
        }
        // The tint depends on level alone, even while charging, and 20 itself counts as low: 20
        // gives red, 20.1 gives green.
        val colorRes = if (percent <= ONE_BAR_LEVEL_PERCENT) R.color.red else R.color.green
        activeCardReaderUi.batteryIcon.apply {
            setColorFilter(context.getCompatColor(colorRes))
        }
    }
}
