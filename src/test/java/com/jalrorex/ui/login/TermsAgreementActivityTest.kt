/*
 * Walks a login whose terms are not yet accepted through to the home screen. The backend starts
 * with the terms unaccepted, so logging in leads to the terms screen. That screen is then built
 * from the login's own intent. Scrolling the web view enables agree, and clicking it must start
 * the home screen. The test then checks that both the backend store and LoginApi record the
 * acceptance.
 */
package com.jalrorex.ui.login

import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import backend.BackendStandIn
import ban.card.payanywhere.databinding.ActivityLoginBinding
import com.jalrorex.api.LoginApi
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A merchant with terms pending is shown them at login; agreeing, once read, is sent to the backend and opens the home screen. */
@RunWith(RobolectricTestRunner::class)
class TermsAgreementActivityTest {

    private val backend = BackendStandIn("owner@example.com", "secret").start().apply {
        pointAppHere()
        // With the terms left unaccepted, the login goes to the terms screen rather than the PIN
        // offer.
        store.termsAccepted = false
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun agreeingToTheTermsRecordsThemAndGoesHome() {
        grantRequestedPermissions()
        // The device has a WebView to show the terms in.
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ActivityLoginBinding.bind(login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
            userNameEditText.setText("owner@example.com")
            passwordEditText.setText("secret")
            logIn.performClick()
        }
        // waitForNextScreen looks up to 101 times, running 100 ms of looper time between looks,
        // and skips permission requests.
        val next = login.waitForNextScreen(100)
        assertEquals(TermsAgreementActivity::class.java.name, next?.component?.className)

        // The terms screen is built from the intent the login started, so it gets whatever extras
        // the login put in that intent.
        val terms = Robolectric.buildActivity(TermsAgreementActivity::class.java, next).setup().get()
        terms.binding.run {
            // Agree stays disabled until the web view has been scrolled.
            assertFalse(agree.isEnabled)
            // Read to the end.
            termsAgreementWebView.scrollTo(0, 1)
            assertTrue(agree.isEnabled)
            agree.performClick()
        }
        assertEquals(TerminalHomeActivity::class.java.name, terms.waitForNextScreen(100)?.component?.className)
        // Both sides are checked: the backend store recorded the acceptance, and the app's
        // LoginApi flag is set.
        assertTrue(backend.store.termsAccepted)
        assertTrue(GlobalContext.get().get<LoginApi>().isTCAccepted)
    }
}
