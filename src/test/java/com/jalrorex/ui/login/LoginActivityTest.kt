package com.jalrorex.ui.login

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.ui.sale.CheckoutActivity
import com.jalrorex.ui.settings.security.PinActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

/**
 * The login screen logs the owner in against the backend (the stand-in on loopback) and refuses a wrong password;
 * its forgot-password sheet sends the owner a link, refuses an address the backend does not know, and asks for an
 * address when none is typed. Signed out it shows no two-factor views and no Log out, and checkout offers Citi, EBT and
 * gift cards only once the merchant has them on at the backend. The lock screen locks out after three wrong PINs, and
 * the employee passcode screen, re-created, still gives its result.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere() }

    @Before
    fun grantPermissions() = grantRequestedPermissions()

    @After
    fun stop() = backend.stop()

    private fun logIn(password: String): Intent? {
        val activity: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ActivityLoginBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            userNameEditText.setText("owner@example.com")
            passwordEditText.setText(password)
            logIn.performClick()
        }
        return activity.waitForNextScreen(100)
    }

    @Test
    fun theOwnerLogsInAndIsOfferedADevicePin() {
        assertEquals(PinActivity::class.java.name, logIn("secret")?.component?.className)
    }

    @Test
    fun theLockScreenLocksOutAfterThreeWrongPinsThoughReopened() {
        val offer = logIn("secret")!!
        val settings = GlobalContext.get().get<SettingsApi>()
        fun secured() = settings.isSecured(GlobalContext.get().get<LoginApi>().currentUser)
        Robolectric.buildActivity(PinActivity::class.java, offer).setup().get().run { typePin("1234"); typePin("1234") }
        waitUntil { secured() }
        // The lock screen as the app opens it after a timeout: two wrong PINs, then, reopened, a third.
        fun lockScreen() = Robolectric.buildActivity(PinActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), PinActivity::class.java).putExtra("accessMode", 0)).setup().get()
        lockScreen().run { typePin("1111"); typePin("1111") }
        lockScreen().typePin("1111")
        waitUntil { !secured() }
        assertFalse(secured())
    }

    @Test
    fun thePasscodeScreenGivesItsResultThoughRecreated() {
        backend.store.pin = "2468"
        val passcode = Robolectric.buildActivity(PinActivity::class.java, Intent(ApplicationProvider.getApplicationContext(),
            PinActivity::class.java).putExtra(PinActivity.ENTER_EMPLOYEE_PASSCODE, true)).setup().recreate().get()
        passcode.typePin("2468")
        waitUntil { passcode.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(passcode).resultCode)
    }

    @Test
    fun aWrongPasswordStaysOnTheLoginScreen() {
        assertNull(logIn("wrong"))
    }

    @Test
    fun theScreensShowOnlyTheControlsThatApply() {
        // A terminal with a built-in PIN pad, which EBT needs.
        ShadowBuild.setModel("A920Pro")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ActivityLoginBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            assertEquals(listOf(true, true, false, false, false, false, false),
                listOf(userNameTextInputLayout, passwordTextInputLayout, logOutButton, requestToken, submit2fa, token2FAInputLayout, tokenInstructionOne).map { it.isShown })
        }
        assertEquals(PinActivity::class.java.name, logIn("secret")?.component?.className)

        fun paymentTypesShown(): List<Boolean> {
            CartApi.destroyCart()
            CartApi.addAmountToCart(Money("10.00"), false)
            val checkout = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
            return checkout.binding.run { listOf(citiButton, ebtSnapButton, giftCardButton).map { it.isShown } }
        }
        assertEquals(listOf(false, false, false), paymentTypesShown())
        backend.store.settings.getJSONObject("merchant_settings").put("citi_pay_enabled", true).put("ebt_enabled", true)
            .put("allow_pin_debit", true).put("generic_gc_enabled", true)
        // The settings are fetched again as the settings screen and the merchant sync fetch them.
        assertEquals(SettingsResponse.OK, runBlocking { GlobalContext.get().get<SettingsApi>().loadSettings(GlobalContext.get().get()) })
        assertEquals(listOf(true, true, true), paymentTypesShown())
    }

    @Test
    fun anE600MAsksForPermissionToItsPaxUsbReader() {
        ShadowBuild.setModel("E600M")
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(UsbDevice.Builder("/dev/bus/usb/001/002",
            12216, 0x2398, 0, 0, 0, "PAX", "Q10", "1.0", arrayOf<UsbConfiguration>(), "1", false, false, false, false, false)
            .build(IUsbSerialReader.Default()), false)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertNotNull(PendingIntent.getBroadcast(app, 0, Intent("com.jalrorex.usbpermissions.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE))
    }

    @Test
    fun forgotPasswordSendsTheOwnerALink() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val answers = listOf(R.string.reset_password_check_email, R.string.general_error, R.string.add_email).map(activity::getString)
        fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        fun sheet() = shown().lastOrNull { it.findViewById<View>(R.id.send_button) != null }
        // Sends [address] from the sheet: the answer is the field's error, or the dialog's message, whose OK closes the sheet.
        fun send(address: String): String? {
            activity.findViewById<View>(R.id.forgotPassword).performClick()
            waitUntil { sheet() != null }
            val field = sheet()!!.findViewById<EditText>(R.id.emailEditText).apply { setText(address) }
            sheet()!!.findViewById<View>(R.id.send_button).performClick()
            var answer: String? = null
            waitUntil {
                answer = (listOfNotNull(field.error?.toString()) + shown().flatMap { texts(it.window!!.decorView) }).firstOrNull { it in answers }
                answer != null
            }
            shown().lastOrNull { answer in texts(it.window!!.decorView) }?.findViewById<View>(android.R.id.button1)?.let {
                it.performClick()
                waitUntil { sheet() == null }
            }
            return answer
        }

        assertEquals(answers[0], send("owner@example.com"))
        assertEquals(answers[1], send("someone@example.com"))
        assertEquals(answers[2], send(""))
    }
}
