/*
 * Computes and formats tips for a charge from three tip presets read from SettingsApi, each with a
 * value and a type that marks it as a money amount or a percentage. Each public method takes a
 * preset number from 1 to 3, looks up that preset's value and type, and hands them to a private
 * helper that does the arithmetic or formatting. Any other number, including TIPS_PRESENT_CUSTOM,
 * gets an empty string or a default Money. Settings are read again on every call, so changed
 * presets take effect at once.
 */
package com.jalrorex.api.util

import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.settings.TipPresetType
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class TipsUtil(val settingsApi: SettingsApi) {

    /**
     * Only TYPE_PERCENT counts as a percentage; every other type is treated as a fixed amount.
     */
    private fun determineIsPercent(type: TipPresetType): Boolean {
        return when (type) {
            TipPresetType.TYPE_PERCENT -> true
            else -> false
        }
    }

    /**
     * A percent value is divided by 100, multiplied by the charge and rounded to cents half up.
     * For example, 15 on a 42.50 charge gives 0.15 × 42.50 = 6.3750, which becomes 6.38. Dividing
     * by 100 always gives an exact decimal, so divide needs no rounding mode here. A fixed value
     * is returned as is, whatever the charge.
     */
    private fun getCalculatedTipForGivenAmount(chargeAmount: Money, tipValue: BigDecimal, isPercent: Boolean): Money {
        if (isPercent) {
            val tipPercentage = tipValue.divide(BigDecimal(100))

            return Money(tipPercentage.multiply(chargeAmount.toBigDecimal()).setScale(2, RoundingMode.HALF_UP))
        } else {
            return Money(tipValue)
        }
    }

    /**
     * The tip is derived as in getCalculatedTipForGivenAmount, and the returned object is that tip
     * Money after its add method is called with the charge.
     */
    private fun getCalculatedTotalTip(chargeAmount: Money, tipValue: BigDecimal, isPercent: Boolean): Money {
        if (isPercent) {
            val tipPercentage = tipValue.divide(BigDecimal(100))
            val tipAmount = Money(tipPercentage.multiply(chargeAmount.toBigDecimal()).setScale(2, RoundingMode.HALF_UP))
            tipAmount.add(chargeAmount)
            return tipAmount
        } else {
            val tipAmount = Money(tipValue)
            tipAmount.add(chargeAmount)
            return tipAmount
        }
    }

    private fun getCalculatedTotalTipText(chargeAmount: Money, tipValue: BigDecimal, isPercent: Boolean): String {
        return getCalculatedTotalTip(chargeAmount, tipValue, isPercent).toString()
    }

    /**
     * An unknown preset number gives false; the public callers then take their own else branch, so
     * this value is not used for it.
     */
    private fun getIsPercent(tip: Int): Boolean {
        return when (tip) {
            TIPS_PRESENT_1 -> determineIsPercent(settingsApi.tipPreset1Type)
            TIPS_PRESENT_2 -> determineIsPercent(settingsApi.tipPreset2Type)
            TIPS_PRESENT_3 -> determineIsPercent(settingsApi.tipPreset3Type)
            else -> false
        }
    }

    /**
     * Money presets get a leading dollar sign and percent presets a trailing percent sign, so 2 as
     * money shows "$2" and 15 as percent shows "15%". The number is the preset value's toString,
     * so any stored scale shows, as in "15.00%".
     */
    fun getTipAmountText(tip: Int): String {
        return when (tip) {
            TIPS_PRESENT_1 -> {
                when (settingsApi.tipPreset1Type) {
                    TipPresetType.TYPE_MONEY -> String.format("$%s", settingsApi.tipPreset1.toString())
                    // Only the percent format names Locale.US; with a plain %s string argument,
                    // the default locale used by the money format does not change the output.
                    TipPresetType.TYPE_PERCENT -> String.format(Locale.US, "%s%%", settingsApi.tipPreset1.toString())
                }
            }

            TIPS_PRESENT_2 -> {
                when (settingsApi.tipPreset2Type) {
                    TipPresetType.TYPE_MONEY -> String.format("$%s", settingsApi.tipPreset2.toString())
                    TipPresetType.TYPE_PERCENT -> String.format(Locale.US, "%s%%", settingsApi.tipPreset2.toString())
                }
            }

            TIPS_PRESENT_3 -> {
                when (settingsApi.tipPreset3Type) {
                    TipPresetType.TYPE_MONEY -> String.format("$%s", settingsApi.tipPreset3.toString())
                    TipPresetType.TYPE_PERCENT -> String.format(Locale.US, "%s%%", settingsApi.tipPreset3.toString())
                }
            }

            else -> ""
        }
    }

    /**
     * The type comes through getIsPercent and the value is read here, both for the same preset
     * number.
     */
    fun getTipForGivenAmount(chargeAmount: Money, tip: Int): Money {
        val isPercent = getIsPercent(tip)
        return when (tip) {
            TIPS_PRESENT_1 -> getCalculatedTipForGivenAmount(chargeAmount, settingsApi.tipPreset1, isPercent)
            TIPS_PRESENT_2 -> getCalculatedTipForGivenAmount(chargeAmount, settingsApi.tipPreset2, isPercent)
            TIPS_PRESENT_3 -> getCalculatedTipForGivenAmount(chargeAmount, settingsApi.tipPreset3, isPercent)
            else -> Money()
        }
    }

    fun getTotalWithTip(chargeAmount: Money, tip: Int): Money {
        val isPercent = getIsPercent(tip)
        return when (tip) {
            TIPS_PRESENT_1 -> getCalculatedTotalTip(chargeAmount, settingsApi.tipPreset1, isPercent)
            TIPS_PRESENT_2 -> getCalculatedTotalTip(chargeAmount, settingsApi.tipPreset2, isPercent)
            TIPS_PRESENT_3 -> getCalculatedTotalTip(chargeAmount, settingsApi.tipPreset3, isPercent)
            else -> Money()
        }
    }

    /**
     * Gives the string form of the result that getTotalWithTip would return, or an empty string
     * for an unknown preset.
     */
    fun getTotalWithTipText(chargeAmount: Money, tip: Int): String {
        val isPercent = getIsPercent(tip)
        return when (tip) {
            TIPS_PRESENT_1 -> getCalculatedTotalTipText(chargeAmount, settingsApi.tipPreset1, isPercent)
            TIPS_PRESENT_2 -> getCalculatedTotalTipText(chargeAmount, settingsApi.tipPreset2, isPercent)
            TIPS_PRESENT_3 -> getCalculatedTotalTipText(chargeAmount, settingsApi.tipPreset3, isPercent)
            else -> ""
        }
    }

    /**
     * These are the preset numbers the public methods accept. TIPS_PRESENT_CUSTOM is declared but
     * matched by none of them, so it falls to their else branches.
     */
    companion object {
        const val TIPS_PRESENT_1 = 1
        const val TIPS_PRESENT_2 = 2
        const val TIPS_PRESENT_3 = 3
        const val TIPS_PRESENT_CUSTOM = 4
    }
}
