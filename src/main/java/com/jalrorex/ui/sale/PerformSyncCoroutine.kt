/*
 * Marks a HomeActivity host's sync as manual, then has a BaseActivity host run the sync; for any
 * other host that step is skipped.
 */
package com.jalrorex.ui.sale

import android.widget.ImageView
import com.jalrorex.core.BaseActivity
import com.jalrorex.ui.navigation.HomeActivity

suspend fun SellFragment.syncFromSellFragment(view: ImageView) {

    (activity as? HomeActivity)?.setManualSync(true)
    (activity as? BaseActivity)?.performSync(view, requireActivity())
}
