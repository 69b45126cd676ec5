package com.jalrorex.ui.settings

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.Util
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.typePin
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.settings.manualcapture.ManualCaptureActivity
import com.jalrorex.ui.settings.receipt.ReceiptSettingsActivity
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.ui.settings.security.PinSettingsActivity
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The settings screen: a row opens its settings page, and the tax rate typed in is stored on leaving; the
 * permissions page keeps a cashier refund limit typed in, cents and all, when the screen turns; the PIN switched
 * on in the PIN settings stays on once the PIN is set up; gift cards switched off and on again on the payment types
 * page are stored, and their settings row follows; the settings sent after a logo that cannot be fetched still load;
 * the manual close time shows, and one picked is stored, on a device set to another language.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private var session: OwnerSession? = null

    @After
    fun stopBackend() {
        session?.stop()
    }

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

    @Test
    fun aPinSwitchedOnStaysOnOnceSetUp() {
        session = OwnerSession()
        val settings = GlobalContext.get().get<SettingsApi>()
        val activity = Robolectric.buildActivity(PinSettingsActivity::class.java).setup().get()
        // The switch takes taps once the stored PIN state has loaded.
        waitUntil(20) { false }
        val pinSwitch = activity.findViewById<CompoundButton>(R.id.enablePINSwitch)
        pinSwitch.performClick()
        Robolectric.buildActivity(PinActivity::class.java, activity.waitForNextScreen(100)).setup().get().run {
            typePin("1234")
            typePin("1234")
        }
        waitUntil { settings.isSecured(GlobalContext.get().get<LoginApi>().currentUser) }

        assertTrue(pinSwitch.isChecked)
        assertTrue(settings.pinEnabled)
    }

    @Test
    fun giftCardsSwitchedOffAndOnAreStoredAndTheirRowFollows() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val settings = GlobalContext.get().get<SettingsApi>()
        val activity = Robolectric.buildActivity(PaymentTypesActivity::class.java).setup().get()
        val giftCards = activity.findViewById<CompoundButton>(R.id.enableGiftCardSwitch)
        val row = activity.findViewById<View>(R.id.gift_card_settings)

        shadowOf(Looper.getMainLooper()).idle()

        giftCards.isChecked = false
        waitUntil(20) { !settings.giftCardEnabled }
        assertEquals(false to View.GONE, settings.giftCardEnabled to row.visibility)
        giftCards.isChecked = true
        waitUntil(20) { settings.giftCardEnabled && row.visibility == View.VISIBLE }
        assertEquals(true to View.VISIBLE, settings.giftCardEnabled to row.visibility)
    }

    @Test
    fun theSettingsAfterALogoThatCannotBeFetchedStillLoad() {
        // The backend holds no image for the logo id it names; gift cards, which load after the logo, are on.
        session = OwnerSession { settings.getJSONObject("merchant_settings").put("logo_image_id", 7).put("generic_gc_enabled", true) }
        assertTrue(GlobalContext.get().get<SettingsApi>().giftCardEnabled)
    }

    @Test
    @Config(qualifiers = "ja")
    fun theManualCloseTimeShowsOnADeviceInAnotherLanguage() {
        // The device is set to Japanese; the close time stored as 21:30 Eastern shows in 12-hour form.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val settings = GlobalContext.get().get<SettingsApi>()
        settings.setManualCaptureEnabled(true)
        settings.setManualCloseCaptureTime("21:30:00", GlobalContext.get().get())
        val activity = Robolectric.buildActivity(ManualCaptureActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Util.convertEasternTimeToLocal("09:30:00 PM"), activity.findViewById<TextView>(R.id.selectedTime).text.toString())
        // A time picked there is stored in 24-hour Eastern form.
        activity.findViewById<View>(R.id.selectTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(22, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitUntil { settings.manualCloseCaptureTime != "21:30:00" }
        assertEquals(Util.convertTimeToEasternTime("22:15:00"), settings.manualCloseCaptureTime)
    }
}
