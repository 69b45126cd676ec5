/*
 * Logs in with two-factor turned on in the backend's stored settings. The test clicks log in,
 * types a wrong code and then the right one, all through the login screen's view binding. Between
 * steps it checks whether a next screen was started.
 */
package com.jalrorex.ui.login

import android.view.ViewGroup
import backend.BackendStandIn
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.jalrorex.ui.settings.security.PinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Login with two-factor on: the login asks for the code the backend sent, and a mistyped code can be typed again. */
@RunWith(RobolectricTestRunner::class)
class TwoFactorLoginTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply {
        pointAppHere()
        // Setting is_ecp in the stored two_factor settings turns two-factor on for this owner, so
        // the login stops at the code step.
        store.settings.getJSONObject("two_factor").put("is_ecp", true)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theCodeSentCompletesTheLogin() {
        grantRequestedPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ActivityLoginBinding.bind(login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            userNameEditText.setText("owner@example.com")
            passwordEditText.setText("secret")
            logIn.performClick()
            // While it waits for a code, the login must not move on: no next screen after 101
            // rounds, and the code layout is shown.
            assertNull(login.waitForNextScreen(100))
            assertTrue(token2FALayout.isShown)

            token2FATextInput.setText("not the code")
            submit2fa.performClick()
            // A shorter wait of 51 rounds is used to see the wrong code refused without a next
            // screen.
            assertNull(login.waitForNextScreen(50))
            assertTrue(token2FALayout.isShown)

            // The code the backend store holds for this login is typed into the same field, so the
            // retry works without restarting the login.
            token2FATextInput.setText(backend.store.twoFactorCode)
            submit2fa.performClick()
            assertEquals(PinActivity::class.java.name, login.waitForNextScreen(100)?.component?.className)
        }
    }
}
