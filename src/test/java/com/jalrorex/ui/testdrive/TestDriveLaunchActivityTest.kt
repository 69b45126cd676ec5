/*
 * Runs the test-drive flow from the login screen with no backend. Each step's intent is taken from
 * the previous activity and used to build the next one by hand. Once the demo opens the terminal
 * home screen, sales and customers go through the same Koin-provided APIs the app uses, and
 * results are read back from them. The last test starts the launch screen directly, with no demo
 * set up.
 */
package com.jalrorex.ui.testdrive

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.helpers.TransactionTestDriveHelper
import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.ui.customer.CustomerDetailsActivity
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.login.grantRequestedPermissions
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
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
 * starting the demo opens the home screen, where a cash sale completes, and a customer renamed on its details screen
 * keeps the new name; with no demo account the offer sends to login.
 */
@RunWith(RobolectricTestRunner::class)
class TestDriveLaunchActivityTest {

    @Test
    fun theLoginScreensTestDriveSellsInCash() {
        grantRequestedPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.testDrive).performClick()
        // checkNotNull fails at once if no screen followed, rather than later on a null intent.
        val offer = checkNotNull(login.waitForNextScreen(100))
        assertEquals(TestDriveLaunchActivity::class.java.name, offer.component?.className)

        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java, offer).setup().get()
        activity.findViewById<View>(R.id.test_drive_button).performClick()

        assertEquals(TerminalHomeActivity::class.java.name, activity.waitForNextScreen(30)?.component?.className)
        // sellInCash, from the terminal sale tests, makes the $7.25 cash sale on the home screen
        // just opened.
        sellInCash("7.25")
        val sale = TransactionTestDriveHelper(GlobalContext.get().get<GeneralApi>()).lastTransaction
        assertEquals(TransactionType.CASH, sale?.saleType)
        assertEquals(Money("7.25"), sale?.saleAmount)
    }

    @Test
    fun aCustomerRenamedInTheTestDriveIsSaved() {
        grantRequestedPermissions()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.testDrive).performClick()
        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java, login.waitForNextScreen(100)).setup().get()
        activity.findViewById<View>(R.id.test_drive_button).performClick()
        // Waiting for the home screen means the demo has finished starting before any customer is
        // created.
        activity.waitForNextScreen(30)
        val customers = GlobalContext.get().get<CustomerInterface>()
        // The customer is created directly through the API, and the three false flags are passed
        // as they stand.
        customers.newCustomer("Ada", "Byron", listOf("ada@example.com"), "5555550100", false, false, false)

        // getCustomers()!! fails the test on null, and single() requires the new customer to be
        // the only one.
        val intent = Intent(ApplicationProvider.getApplicationContext(), CustomerDetailsActivity::class.java)
            .putExtra(CustomerDetailsActivity.EXTRA_CUSTOMER, customers.getCustomers()!!.single())
        val details = Robolectric.buildActivity(CustomerDetailsActivity::class.java, intent).setup().get()
        val lastName = details.findViewById<EditText>(R.id.lastNameEditText)
        // The edit waits until the loaded last name is in the field, so the new name replaces it.
        waitUntil { lastName.text.toString() == "Byron" }
        lastName.setText("Lovelace")
        details.findViewById<View>(R.id.customerActionBtn).let { save ->
            waitUntil { save.visibility == View.VISIBLE }
            save.performClick()
        }
        // Saving finishes the screen. Waiting for that means the save is done before the names are
        // read back.
        waitUntil { details.isFinishing }
        // Only the last name changed; the first name stays as created.
        assertEquals(listOf("Ada Lovelace"), customers.getCustomers()!!.map { "${it!!.firstName} ${it.lastName}" })
    }

    @Test
    fun withoutTheDemoAccountItSendsToLogin() {
        // No demo account exists here, so the screen leaves as soon as it starts.
        val activity = Robolectric.buildActivity(TestDriveLaunchActivity::class.java).setup().get()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // CLEAR_TASK on the login intent drops the back stack, and the launch screen also finishes
        // itself.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
    }
}
