package com.jalrorex.ui.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.jalrorex.data.network.retrofit.ServerScope
import com.jalrorex.ui.settings.security.PinActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login screen logs the owner in against the backend (the stand-in on loopback) and refuses a wrong password. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply { pointAppHere() }

    @Before
    fun grantPermissions() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*permissions.orEmpty())
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(ServerScope.STOREFRONT_URL_PROPERTY)
        System.clearProperty(ServerScope.PROXY_URL_PROPERTY)
    }

    private fun logIn(password: String): Intent? {
        val activity: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ActivityLoginBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            userNameEditText.setText("owner@example.com")
            passwordEditText.setText(password)
            logIn.performClick()
        }
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.takeUnless { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }?.let { return it }
            Thread.sleep(30)
        }
        return null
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
