/*
 * Drives the terminal home screen's number pad and what follows from it: the cash button, the
 * sale-limit dialog, and the app-update offer that the device heartbeat triggers. The first two
 * tests run on the demo account with an empty cart. The third needs an OwnerSession, whose backend
 * store sets the latest version carried by the heartbeat reply. That session is stopped in
 * finally, so a failed assertion still ends it.
 */
package com.jalrorex.ui.terminal.sale

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.LoginApi
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.presentation.dialog.TransactionLimitExceededDialogFragment
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.util.isAppUpdateDialogVisible
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The terminal's sell screen: an amount keyed on its pad goes into the cart, the cash button opens the cash screen, and the merchant stays logged in; an amount at the sale limit stays until OK clears it; an app version newer than its own is offered. */
@RunWith(RobolectricTestRunner::class)
class TerminalHomeActivityTest {

    @Test
    fun aKeyedAmountIsChargedInCash() {
        grantRequestedPermissions()
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        CartApi.destroyCart()
        val activity = Robolectric.buildActivity(TerminalHomeActivity::class.java).setup().get()
        // The pad's keys, as a user taps them: 1, 2, 3, 4 make $12.34.
        listOf(R.id.numberPadOne, R.id.numberPadTwo, R.id.numberPadThree, R.id.numberPadFour)
            .forEach { activity.findViewById<View>(it).performClick() }
        // A second of idle lets the keyed amount reach the cart before the cash button reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        activity.findViewById<View>(R.id.cash_view).performClick()

        assertEquals(TerminalCashSaleActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertEquals(Money("12.34"), CartApi.getSubtotal())
        // The permissions the app checks are the ones it asks for: it does not log the merchant out.
        val titles = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { shadowOf(it).title.toString() }
        // A logout would show the invalid-credentials dialog, so that title must be absent from
        // every dialog shown.
        assertFalse(activity.getString(R.string.invalid_credentials_title) in titles)
    }

    @Test
    fun anAmountAtTheLimitIsClearedOnlyByOk() {
        grantRequestedPermissions()
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        CartApi.destroyCart()
        val activity = Robolectric.buildActivity(TerminalHomeActivity::class.java).setup().get()
        // 1 and seven zeros make $100,000.00, the limit of a sale.
        (listOf(R.id.numberPadOne) + List(7) { R.id.numberPadZero }).forEach { activity.findViewById<View>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if no dialog fragment with that tag was shown.
        val limit = activity.supportFragmentManager.findFragmentByTag(TransactionLimitExceededDialogFragment.TAG) as DialogFragment

        // Back is tried first.
        limit.requireDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment is still added after Back. Its OK button, reached through AndroidX's
        // AlertDialog because that is the dialog's class, is the way out.
        assertTrue(limit.isAdded)
        (limit.requireDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // OK clears the keyed amount, leaving the cart empty.
        assertTrue(CartApi.isCartEmpty())
    }

    @Test
    fun anAppVersionNewerThanItsOwnIsOffered() {
        val session = OwnerSession()
        try {
            CartApi.destroyCart()
            // The home screen must be up for the heartbeat's reply to have a screen to show the
            // offer on.
            Robolectric.buildActivity(TerminalHomeActivity::class.java).setup()
            val koin = GlobalContext.get()
            // The heartbeat the home screen sends: the backend's reply names the latest app version.
            fun offered(latest: String): Boolean {
                // Each call sets the backend's latest version and sends one heartbeat, which must
                // report success. It then idles the looper so the reply's UI work runs, and reads
                // whether the update dialog is visible.
                session.backend.store.latestAppVersion = latest
                assertTrue(koin.get<IDeviceMonitorService>().retrieveDeviceStatusAndSend())
                shadowOf(Looper.getMainLooper()).idle()
                return koin.get<DialogCreator>().isAppUpdateDialogVisible
            }
            // The app's own version is not newer than itself, so nothing is offered.
            assertFalse(offered(VersionUtil.getAppVersion()))
            // The second call names a version the test takes to be above the app's own.
            assertTrue(offered("7.5.0"))
        } finally {
            session.stop()
        }
    }
}
