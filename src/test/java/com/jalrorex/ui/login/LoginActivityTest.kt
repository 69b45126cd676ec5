package com.jalrorex.ui.login

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import backend.BackendStandIn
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

/** The login screen logs the owner in against the backend (the stand-in on loopback) and refuses a wrong password. */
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
}
