/*
 * Hosts the stock-management screen. It reads the item list and the tracking flags from the
 * launching intent and passes them to a newly created fragment. On phones, back presses go through
 * that fragment so its edits are published before the screen closes.
 */
package com.jalrorex.ui.inventory

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.BundleCompat
import ban.card.payanywhere.R
import com.jalrorex.api.model.PriceWithStock
import com.jalrorex.core.BaseActivity

class ManageStockActivity : BaseActivity() {

    /**
     * Filled once from the intent extras. It stays empty when the extras or the "manageStock" list
     * are absent.
     */
    private val stockItemList: MutableList<PriceWithStock> = mutableListOf()
    private var trackItem = false
    private var allowOutOfStock = false

    private fun handleBackPress(
        activity: ManageStockActivity,
        onBackPressedCallback: OnBackPressedCallback
    ) {
        // On phones the back press is forwarded to the fragment so it can publish its stock
        // details first; on tablets the callback steps aside and the default back handling runs.
        if (!deviceUtil.isTablet()) {
            val fragment = supportFragmentManager
                .findFragmentByTag(ManageStockFragment.TAG) as? ManageStockFragment
            // If no fragment carries the tag, the press is consumed and nothing happens.
            fragment?.setBackPress()
        } else {
            // Disabling the callback first makes the re-dispatched back press skip it and reach
            // the next handler, instead of coming back here.
            onBackPressedCallback.isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreateActions() {
        setContentViewNoMargin(R.layout.empty_activity)
        intent.extras?.let {
            stockItemList.addAll(
                BundleCompat.getParcelableArrayList(
                    it,
                    "manageStock",
                    PriceWithStock::class.java
                ) ?: emptyList()
            )
        }
        trackItem = intent.getBooleanExtra("trackItem", false)
        allowOutOfStock = intent.getBooleanExtra("allowOutOfStock", false)
        val isFractionalQuantity =
            intent.getBooleanExtra("isFractionalQuantity", false)

        onBackPressedDispatcher.addCallback {
            handleBackPress( this@ManageStockActivity, this)
        }

        val transaction = supportFragmentManager.beginTransaction()
        // handleBackPress later finds the fragment by this tag.
        transaction.replace(
            R.id.fragmentContainer,
            ManageStockFragment.newInstance(
                stockItemList,
                trackItem,
                allowOutOfStock,
                isFractionalQuantity
            ),
            ManageStockFragment.TAG
        )
        transaction.commit()
    }
}
