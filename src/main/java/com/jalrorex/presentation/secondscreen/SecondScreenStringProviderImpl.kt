/*
 * Makes those choices from the tip and signature settings, which are read on every call.
 */
package com.jalrorex.presentation.secondscreen

import com.jalrorex.api.SettingsApi
import com.jalrorex.panywhere.presentation.R

internal class SecondScreenStringProviderImpl(
    private val settingsApi: SettingsApi
) : SecondScreenStringProvider {

    override fun approvedSecondaryMessage(
        tipRequired: Boolean,
        tipsEnabled: Boolean
    ) = when {
        // A tip prompt needs all four: a required tip, tips on in the argument and in settings,
        // and tipping not on paper. Otherwise the empty string resource is returned.
        tipRequired && tipsEnabled && settingsApi.tipEnabled && !settingsApi.signAndTipOnPaperEnabled ->
            R.string.enter_a_tip
        else -> R.string.empty
    }

    override fun removeCardStringId(
        tipsEnabled: Boolean
    ): Int {
        return when {
            !tipsEnabled || !settingsApi.tipEnabled || settingsApi.signAndTipOnPaperEnabled -> R.string.emv_remove_card
            // Reached only when tips are on and not on paper; signature required picks the
            // after-tip-prompt wording.
            settingsApi.signatureRequiredEnabled -> R.string.emv_remove_card_after_tip_prompt
            else -> R.string.emv_remove_card_before_tip_prompt
        }
    }

}
