package com.jalrorex.ui.sale.invoice

import android.view.ViewGroup
import android.widget.EditText
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentSendInvoiceBinding
import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Send as invoice: the $25 cart goes to the backend as an e-mailed invoice named as typed, due upon receipt, for the customer the screen creates from the typed name and e-mail; back on the repeat picker with no interval typed stays there. */
@RunWith(RobolectricTestRunner::class)
class SendAsInvoiceActivityTest {

    /**
     * JUnit builds a new instance for each test, so every test starts its own session and backend.
     */
    private val session = OwnerSession()

    @After
    fun stopBackend() = session.stop()

    @Test
    fun theCartIsSentAsAnInvoiceToTheNewCustomer() {
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("25.00"), false)
        val screen = Robolectric.buildActivity(SendAsInvoiceActivity::class.java).setup().get()
        // The screen adds its fragment after setup, so its view is bound only once the container
        // has a child.
        waitUntil { screen.findViewById<ViewGroup>(R.id.fragmentContainer).childCount > 0 }
        FragmentSendInvoiceBinding.bind(screen.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0)).run {
            firstNameEditText.setText("Ann")
            lastNameEditText.setText("Lee")
            emailAddressEditText.setText("ann@example.com")
            invoiceNameEditText.setText("Catering")
            // Send is pressed only after the due-date spinner has an item selected.
            waitUntil { dueDateSpinner.selectedItem != null }
            sendButton.performClick()
        }

        val store = session.backend.store
        waitUntil { store.receipts.isNotEmpty() }
        // single() also checks that exactly one customer was created from the typed name and
        // e-mail.
        val customer = store.customers.values.single()
        assertEquals("ann@example.com", customer.getJSONArray("email_addresses").getString(0))
        val invoice = store.receipts.values.single()
        assertTrue(invoice.body.getBoolean("is_invoice"))
        assertTrue(invoice.body.getBoolean("send_invoice"))
        assertEquals("Catering", invoice.body.getString("invoice_name"))
        assertEquals(customer.getLong("id"), invoice.body.getLong("customer_id"))
        // A due date of today is how "upon receipt" reaches the backend.
        assertEquals(java.time.LocalDate.now().toString(), invoice.body.getString("due_date"))
        assertEquals(Money("25.00").toBigDecimal(), invoice.total)
    }

    @Test
    fun backOnTheRepeatPickerWithNoIntervalStaysOnThePicker() {
        val picker = Robolectric.buildActivity(RecurringInvoiceRepeatPickerActivity::class.java).setup().get()
        // The test waits for the picker's interval field before clearing it.
        waitUntil { picker.findViewById<EditText>(R.id.everyFrequencyET) != null }
        picker.findViewById<EditText>(R.id.everyFrequencyET).setText("")

        picker.onBackPressedDispatcher.onBackPressed()

        // A screen that is not finishing after back was pressed has stayed open.
        assertFalse(picker.isFinishing)
    }
}
