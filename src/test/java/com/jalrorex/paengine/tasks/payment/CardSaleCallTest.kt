package com.jalrorex.paengine.tasks.payment

import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/**
 * The sale call a card payment makes (PAProcessPaymentTask): with tipping on, a credit card is only
 * authorised (a card-sale pre-auth, so a tip can still be added); a debit card, or any card with
 * tipping off, is charged at once.
 */
@RunWith(RobolectricTestRunner::class)
class CardSaleCallTest {

    private val calls = mutableListOf<Pair<String, Any?>>()
    /**
     * Every call on the sale service is recorded as its name and first argument (null when it has
     * no arguments), and every call returns null.
     */
    private val saleService = Proxy.newProxyInstance(ISaleService::class.java.classLoader, arrayOf(ISaleService::class.java)) { _, method, args ->
        calls += method.name to args?.first()
        null
    } as ISaleService

    /** Pays $4.00 with the card; the sale service's method called and its first argument. */
    private fun pay(debit: Boolean): Pair<String, Any?> {
        val task = PAProcessPaymentTask(ApplicationProvider.getApplicationContext(), null, PayMode.CREDIT, TransactionMode.SALE, saleService)
        task.creditCard = CreditCard().apply { setIsDebit(debit) }
        task.chargeAmount = Money("$4.00")
        task.doInNabAppBackground()
        // single() fails if the payment made no call or more than one. Clearing lets each pay see
        // only its own call.
        return calls.single().also { calls.clear() }
    }

    @Test
    fun withTippingOnACreditCardIsAuthorisedAndADebitCardCharged() {
        // The demo merchant's settings.
        assertTrue(KoinJavaComponent.get<LoginApi>(LoginApi::class.java).setUpGlobalTestDrive())
        // The demo settings leave tipping off, so a credit card is charged outright.
        assertEquals("processCreditCardSale", pay(debit = false).first)

        KoinJavaComponent.get<SettingsApi>(SettingsApi::class.java).setTipEnabled(true)
        val (call, request) = pay(debit = false)
        assertEquals("processPreauth", call)
        assertEquals(true, (request as PaymentRequest).isCardSale)
        assertEquals("processCreditCardSale", pay(debit = true).first)
    }
}
