package com.jalrorex.factory

import com.jalrorex.ui.sale.OtherTipSelectionActivity
import com.jalrorex.ui.tipssignature.BaseOtherTipActivity

/**
 * Picks the screen on which a custom ("other") tip is typed. [OtherTipSelectionActivity] is the one
 * such screen in the app, for every business theme.
 */
object OtherTipActivityFactory : BaseActivitySwitchFactory() {

    /**
     * JvmStatic lets Java call OtherTipActivityFactory.getOtherTipActivityByTheme() without going
     * through INSTANCE.
     */
    @JvmStatic
    fun getOtherTipActivityByTheme(): Class<out BaseOtherTipActivity> = OtherTipSelectionActivity::class.java
}
