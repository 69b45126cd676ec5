package com.jalrorex.ui.settings

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.ui.settings.receipt.ReceiptSettingsActivity
import java.math.BigDecimal
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The settings screen: a row opens its settings page, and the tax rate typed in is stored on leaving; the
 * permissions page keeps a cashier refund limit typed in, cents and all, when the screen turns.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun aRowOpensItsPageAndTheTaxRateIsStoredOnLeaving() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.receiptSettings).performClick()
        assertEquals(ReceiptSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Digits typed from the right: 8.250%.
        activity.findViewById<EditText>(R.id.setTaxValue).setText("8250")
        controller.pause()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertEquals(0, BigDecimal("8.25").compareTo(GlobalContext.get().get<SettingsApi>().taxPercent))
    }

    @Test
    fun aRefundLimitWithCentsIsStoredAfterTheScreenTurns() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val controller = Robolectric.buildActivity(PermissionsActivity::class.java).setup()
        controller.get().findViewById<CompoundButton>(R.id.allowRefundSwitch).isChecked = true
        // Digits typed from the right: $12.34.
        controller.get().findViewById<EditText>(R.id.refundLimitEditText).setText("1234")

        controller.recreate()
        controller.get().onNavigationClick()
        assertEquals(0, BigDecimal("12.34").compareTo(GlobalContext.get().get<SettingsApi>().cashierRefundLimit))
    }
}
