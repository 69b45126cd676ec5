/*
 * Sets the activity's percent flag from settings, then builds three tip button labels, each
 * joining a preset's text to its total with tip, and shows them in a second-screen dialog with
 * Other and No Tip buttons.
 */
package com.jalrorex.ui.tipssignature

import ban.card.payanywhere.R

/**
 * Sets percent and shows the tip dialog on the second screen
 */
suspend fun ShowTipDialogCoroutine(
    activity: BaseTipsSignActivity,
) {
    activity.isPercent = activity.settingsApi.isTipTypePercent

    val tipAmountText1 = activity.settingsApi.getTipAmountText(1) + " - " + activity.getTotalWithTipPreset(1)
    val tipAmountText2 = activity.settingsApi.getTipAmountText(2) + " - " + activity.getTotalWithTipPreset(2)
    val tipAmountText3 = activity.settingsApi.getTipAmountText(3) + " - " + activity.getTotalWithTipPreset(3)
    val tipAmountTextOther = activity.getString(R.string.other_caps)
    val noTipButtonHeader = activity.getString(R.string.no_tip_caps)
    // Returns here when no second screen exists, after isPercent has already been updated.
    val secondScreenService = activity.mReaderFactory.secondScreenService ?: return
    val idToClick = 80
    secondScreenService.showDialog(activity.getString(R.string.add_a_tip), tipAmountText1, tipAmountText2, tipAmountText3,
            tipAmountTextOther, noTipButtonHeader, idToClick)
}
