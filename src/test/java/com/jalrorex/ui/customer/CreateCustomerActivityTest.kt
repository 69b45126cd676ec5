/*
 * Checks that CreateCustomerActivity saves a customer through the fake backend of an OwnerSession
 * and hands a success result to its caller. The test fills in the name and email fields and clicks
 * save, idling between steps so the screen's background calls can return. It then reads the
 * backend's stored customer.
 */
package com.jalrorex.ui.customer

import com.jalrorex.ui.login.OwnerSession
import android.app.Activity
import android.widget.EditText
import ban.card.payanywhere.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The new-customer form sends the customer to the backend and reports success to its caller. */
@RunWith(RobolectricTestRunner::class)
class CreateCustomerActivityTest {

    /**
     * The session is created with the test instance and stopped after each test.
     */
    private val session = OwnerSession()

    @After
    fun stop() = session.stop()

    @Test
    fun aNamedCustomerWithAnEmailIsSaved() {
        val activity = Robolectric.buildActivity(CreateCustomerActivity::class.java).setup().get()
        // About a second for the screen's startup calls to return before the fields are filled.
        idleWhileCallsReturn(1)
        activity.findViewById<EditText>(R.id.firstNameEditText).setText("Grace")
        activity.findViewById<EditText>(R.id.lastNameEditText).setText("Hopper")
        activity.findViewById<EditText>(R.id.emailAddressEditText).setText("grace@example.com")
        idleWhileCallsReturn(1)
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        // The default of about 3 seconds covers the save request and the screen's reaction to it.
        idleWhileCallsReturn()

        // single() proves exactly one customer was stored.
        val saved = session.backend.store.customers.values.single()
        assertEquals("Grace", saved.getString("first_name"))
        assertEquals("Hopper", saved.getString("last_name"))
        // The address is checked anywhere in the array's JSON text.
        assertTrue(saved.getJSONArray("email_addresses").toString().contains("grace@example.com"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The caller learns of the save through a "success" extra that is true.
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("success", false))
    }
}
