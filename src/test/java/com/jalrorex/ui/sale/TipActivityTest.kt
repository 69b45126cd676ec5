/*
 * Sets up the demo (test drive) account with tipping on, preset one at 20 percent, and a $20.00
 * cart. It then opens the tip screen in before-transaction mode. Each test chooses a tip, presses
 * continue, and reads the "tipsAmount" extra of the screen's result. The custom tip goes through
 * OtherTipSelectionActivity, which is built by hand from the intent the tip screen started. Its
 * result is passed back with receiveResult, because the two activities are built separately.
 */
package com.jalrorex.ui.sale

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.settings.TipPresetType
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitUntil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tip screen asked before the sale: the tip chosen (a 20% preset, or a custom $5) is the tip it hands back. */
@RunWith(RobolectricTestRunner::class)
class TipActivityTest {

    private lateinit var tip: TipActivity

    @Before
    fun openTheTipScreenOnA20DollarCart() {
        grantRequestedPermissions()
        val koin = GlobalContext.get()
        // The settings below apply to the demo account, so it must be set up first. The test stops
        // here if setup fails.
        assertTrue(koin.get<LoginApi>().setUpGlobalTestDrive())
        koin.get<SettingsApi>().run {
            setTipEnabled(true)
            // A 20 percent preset on the $20.00 cart gives the $4.00 the preset test expects.
            setTipPreset1(BigDecimal(20))
            setTipPreset1Type(TipPresetType.TYPE_PERCENT)
        }
        // Emptied first so the cart holds only the $20.00 added next.
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("20.00"), false)
        val intent = Intent().putExtra("tipBeforeTransaction", true)
        tip = Robolectric.buildActivity(TipActivity::class.java, intent).setup().get()
        // The presets are filled in off the main thread; the user chooses once they show.
        waitUntil { tip.findViewById<TextView>(R.id.tipOne).text.toString() == "20%" }
    }

    @Test
    fun aPresetTipIsHandedBack() {
        tip.findViewById<View>(R.id.tipOneLayout).performClick()
        tip.findViewById<View>(R.id.continueButton).performClick()

        assertEquals("4.00", handedBackTip())
    }

    @Test
    fun aCustomTipIsHandedBack() {
        tip.findViewById<View>(R.id.tipOther).performClick()
        // The request the tip screen started for the custom amount. Its intent opens the custom
        // screen and is also the key for handing back the result.
        val toOther = shadowOf(tip).nextStartedActivityForResult
        val other = Robolectric.buildActivity(OtherTipSelectionActivity::class.java, toOther.intent).setup().get()
        // Typed digits are read as cents here: "500" gives the 5.00 expected below.
        other.findViewById<TextView>(R.id.tipAmount).text = "500"
        other.findViewById<View>(R.id.buttonAdd).performClick()
        // The custom screen's result code and intent go back to the tip screen, as the platform
        // would deliver them.
        shadowOf(tip).receiveResult(toOther.intent, shadowOf(other).resultCode, shadowOf(other).resultIntent)
        tip.findViewById<View>(R.id.continueButton).performClick()

        assertEquals("5.00", handedBackTip())
    }

    private fun handedBackTip(): String? {
        // Continue finishes the screen only after the tip is set, so the result is read only once
        // it is finishing. A missing extra returns null and fails the caller's assertion.
        waitUntil { tip.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(tip).resultCode)
        return shadowOf(tip).resultIntent.getStringExtra("tipsAmount")
    }
}
