/*
 * Covers two-factor setup reached from login. The owner is logged in through LoginApi directly,
 * with no login screen. The setup screen is then opened with a number on file. Turning the switch
 * on and saving starts the validation screen and sends the number to the backend. On the
 * validation screen a wrong code changes nothing. The right code, with remember-device on, starts
 * the PIN offer. The test ends by checking the app's settings and the backend store.
 */
package com.jalrorex.ui.login.twofactor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import ban.card.payanywhere.databinding.ActivityTwofactorSetupBinding
import ban.card.payanywhere.databinding.ActivityValidate2fatokenBinding
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.ui.login.waitForNextScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Two-factor setup at login: the owner's number on file gets a code from the backend, and only
 * that code turns two-factor on (saved to the backend, this device remembered) and finishes the login.
 */
@RunWith(RobolectricTestRunner::class)
class SetupTwoFactorAuthenticationActivityTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere() }

    @After
    fun stop() = backend.stop()

    /**
     * This is the inflated layout root under android.R.id.content, which each binding's bind call
     * needs.
     */
    private val Activity.content: View get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun theCodeSentToTheNumberOnFileTurnsTwoFactorOn() {
        grantRequestedPermissions()
        val loginApi = GlobalContext.get().get<LoginApi>()
        // These calls log in through LoginApi, skipping the screens, so the setup screen opens
        // with a user and a merchant account in place.
        loginApi.logInUserAccount("owner@example.com", "secret", null, null, false)
        loginApi.logInMerchantAccount(loginApi.getMerchantAccounts().single())
        val settings = GlobalContext.get().get<SettingsApi>()

        val intent = Intent(ApplicationProvider.getApplicationContext(), SetupTwoFactorAuthenticationActivity::class.java)
            .putExtra("2FAExistingPh", "5555550100").putExtra("2FAfromlogin", true)
        val setup = Robolectric.buildActivity(SetupTwoFactorAuthenticationActivity::class.java, intent).setup().get()
        val next = ActivityTwofactorSetupBinding.bind(setup.content).run {
            // Save stays hidden until the switch is turned on.
            assertFalse(saveContinueButton.isShown)
            enable2FASwitch.isChecked = true
            saveContinueButton.performClick()
            setup.waitForNextScreen(100)
        }
        assertEquals(Validate2FASetupTokenActivity::class.java.name, next?.component?.className)
        // The backend recorded the number on file when the code was requested.
        assertEquals("5555550100", backend.store.twoFactorPhone)

        val validate = Robolectric.buildActivity(Validate2FASetupTokenActivity::class.java, next).setup().get()
        ActivityValidate2fatokenBinding.bind(validate.content).run {
            // Save is disabled before any code is typed.
            assertFalse(saveContinueButton.isEnabled)
            token2FAET.setText("not the code")
            saveContinueButton.performClick()
            // A wrong code gets no next screen within 31 rounds and leaves two-factor off in the
            // app's settings.
            assertNull(validate.waitForNextScreen(30))
            assertFalse(settings.twoFAEnabled)

            token2FAET.setText(backend.store.twoFactorCode)
            // This switch is what the final check on a single remembered device at the backend
            // depends on.
            rememberDeviceSwitch.isChecked = true
            saveContinueButton.performClick()
            assertEquals(PinActivity::class.java.name, validate.waitForNextScreen(100)?.component?.className)
        }
        assertTrue(settings.twoFAEnabled)
        assertTrue(backend.store.settings.getJSONObject("two_factor").getBoolean("is_ecp"))
        // The code is used up: once it is accepted, the store holds none.
        assertNull(backend.store.twoFactorCode)
        assertEquals(1, backend.store.rememberedDevices.size)
    }
}
