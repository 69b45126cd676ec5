package com.jalrorex.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import backend.BackendStandIn
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.jalrorex.ui.settings.security.PinActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The login screen logs the owner in against the backend (the stand-in on loopback) and refuses a wrong password;
 * its forgot-password sheet sends the owner a link, refuses an address the backend does not know, and asks for an
 * address when none is typed.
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
    fun aWrongPasswordStaysOnTheLoginScreen() {
        assertNull(logIn("wrong"))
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
