package com.jalrorex.ui.testdrive

import android.content.Intent
import android.view.View
import ban.card.payanywhere.R
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.helpers.TransactionTestDriveHelper
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import com.jalrorex.ui.terminal.sale.sellInCash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Test drive from the login screen, with no backend: the button sets the demo account up and shows the offer,
 * starting the demo opens the home screen, where a cash sale completes; with no demo account the offer sends to login.
 */
@RunWith(RobolectricTestRunner::class)
class TestDriveLaunchActivityTest {

    @Test
    fun theLoginScreensTestDriveSellsInCash() {
        // Permissions are granted before the login screen starts.
        grantRequestedPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.testDrive).performClick()
        // The tap must start the offer screen within the wait; checkNotNull fails with no intent
        // otherwise.
        val offer = checkNotNull(login.waitForNextScreen(100))
        assertEquals(TestDriveLaunchActivity::class.java.name, offer.component?.className)

        // Built from the login's intent, as the app would start it.
        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java, offer).setup().get()
        activity.findViewById<View>(R.id.test_drive_button).performClick()

        assertEquals(TerminalHomeActivity::class.java.name, activity.waitForNextScreen(30)?.component?.className)
        // There is no backend here, so the sale is read back from the test-drive helper rather
        // than from the intent returned.
        sellInCash("7.25")
        val sale = TransactionTestDriveHelper(GlobalContext.get().get<GeneralApi>()).lastTransaction
        assertEquals(TransactionType.CASH, sale?.saleType)
        assertEquals(Money("7.25"), sale?.saleAmount)
    }

    @Test
    fun withoutTheDemoAccountItSendsToLogin() {
        // Started bare, without the login's demo setup, so there is no demo account.
        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java).setup().get()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // Login clears the task, so no earlier screen stays under it, and this screen finishes.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }
}
