package com.jalrorex.ui.testdrive

import android.content.Intent
import android.view.View
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Receipt
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The test-drive offer: starting the demo opens the home screen with no open tickets; with no demo account it sends to login. */
@RunWith(RobolectricTestRunner::class)
class TestDriveLaunchActivityTest {

    @Test
    fun startingTheDemoOpensTheHomeScreen() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java).setup().get()
        activity.ticketsApi.setActiveTickets(listOf(Receipt()))

        activity.findViewById<View>(R.id.test_drive_button).performClick()

        assertEquals(TerminalHomeActivity::class.java.name, activity.waitForNextScreen(30)?.component?.className)
        assertTrue(activity.ticketsApi.activeTickets.isEmpty())
    }

    @Test
    fun withoutTheDemoAccountItSendsToLogin() {
        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java).setup().get()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }
}
