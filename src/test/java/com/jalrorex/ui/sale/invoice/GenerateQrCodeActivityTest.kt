/*
 * With invoices on in the merchant settings, builds a two-item $10.50 cart and taps checkout's QR
 * button. It builds the QR screen from the intent checkout started and waits for either the QR
 * bitmap or the error text. The bitmap is decoded with ZXing, and the link is checked against the
 * one invoice the backend stored. Native graphics mode makes the bitmap's pixels real, so the code
 * can be decoded.
 */
package com.jalrorex.ui.sale.invoice

import ban.card.payanywhere.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.jalrorex.api.CartApi
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.OwnerSession
import com.jalrorex.ui.login.texts
import com.jalrorex.ui.login.waitUntil
import com.jalrorex.ui.sale.CheckoutActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The QR pay link: with invoices on, checkout's QR code button posts the two-item cart as an invoice, and its screen shows the QR code of the link that pays it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GenerateQrCodeActivityTest {

    /**
     * The block adds the invoice flag to the merchant settings the backend serves.
     */
    private val session = OwnerSession { settings.getJSONObject("merchant_settings").put("is_pavt_invoice_enabled", true) }

    @After
    fun stopBackend() = session.stop()

    @Test
    fun theCartsInvoiceShowsAsTheQrCodeOfItsPayLink() {
        // Emptied first so the invoice has just these two line items.
        CartApi.destroyCart()
        CartApi.addAmountToCart(Money("4.00"), false)
        // 4.00 + 6.50 = 10.50, the amount expected in the link.
        CartApi.addAmountToCart(Money("6.50"), false)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        checkout.binding.generateQrButton.performClick()
        val screen = Robolectric.buildActivity(GenerateQrCodeActivity::class.java, shadowOf(checkout).nextStartedActivity).setup().get()
        val error = screen.getString(R.string.error_displaying_qr_code)
        // Reading qrCode throws until the screen has set it, so runCatching turns that into false.
        // The error text ends the wait early, so a failure does not poll to the limit.
        waitUntil { runCatching { screen.qrCode }.isSuccess || error in texts(screen.window.decorView) }

        assertFalse(error in texts(screen.window.decorView))
        val qr = screen.qrCode
        // getPixels fills the array row by row, with a stride of one image width.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // The luminance source, binarizer and reader turn the pixels back into the encoded text.
        // decode throws if it finds no code.
        val link = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        // single() also checks that exactly one invoice was posted.
        val invoice = session.backend.store.receipts.values.single()
        assertEquals(2, invoice.lineItems.length())
        // The link is the assertion message, so a failure shows the decoded text.
        assertTrue(link, link.endsWith("/pay/${invoice.invoiceNumber}?amount=10.50"))
    }
}
