package com.jalrorex.ui.sale.split

import android.view.ViewGroup
import ban.card.payanywhere.databinding.ActivitySplitTenderBinding
import ban.card.payanywhere.databinding.ActivitySplitTenderCashBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Split tender: $5 of a $20 cart paid in cash (a $20 note tendered) leaves $15 due for the next payment. */
@RunWith(RobolectricTestRunner::class)
class SplitTenderActivityTest {

    @Test
    fun aCashPartLeavesTheRestDue() {
        grantRequestedPermissions()
        val koin = GlobalContext.get()
        assertTrue(koin.get<LoginApi>().setUpGlobalTestDrive())
        koin.get<SettingsApi>().setAppBusinessTheme(AppBusinessTheme.RETAIL)
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("20.00"), false)
        val split = Robolectric.buildActivity(SplitTenderActivity::class.java).setup().get()
        val splitViews = ActivitySplitTenderBinding.bind(split.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        splitViews.paymentFieldEditText.setText("500")
        splitViews.cashPaymentButton.performClick()
        val toCash = shadowOf(split).nextStartedActivityForResult

        val cash = Robolectric.buildActivity(SplitTenderCashActivity::class.java, toCash.intent).setup().get()
        ActivitySplitTenderCashBinding.bind(cash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).cashLayoutRetail.run {
            nearestTwentyDollarButton.performClick()
            assertEquals("$20", editTextTenderAmount.text.toString())
            acceptCashPaymentButton.performClick()
        }
        waitUntil { cash.isFinishing }
        shadowOf(split).receiveResult(toCash.intent, shadowOf(cash).resultCode, shadowOf(cash).resultIntent)

        assertEquals("15.00", splitViews.totalAmountDueTextView.text.toString())
    }
}
