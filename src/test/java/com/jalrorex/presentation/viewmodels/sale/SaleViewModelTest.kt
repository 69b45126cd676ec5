/*
 * SaleViewModel is built over fakes: a customer state that keeps the linked customer and discount
 * flag, and a loyalty program that records applied codes and returns a chosen result. It also gets
 * unconfined dispatchers and a bug tracker that does nothing. Tests dispatch SaleEvents through
 * send, which drains the main looper afterwards. They then check the view state, the fakes and the
 * view effects recorded in order. The reward tests follow the card path: a reward found for a card
 * read is prompted for, and applying, saving or failing it decides which effect carries the card
 * on.
 */
package com.jalrorex.presentation.viewmodels.sale

import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.security.core.CryptoService
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.domain.util.TestUtility
import org.koin.dsl.module
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.log.BugTracker
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.loyalty.ApplyDiscountResult
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.loyalty.LoyaltyProgramDiscount
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo
import com.jalrorex.data.startTestKoin
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.ViewEffect
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The linked customer's loyalty reward before and during a card payment. */
@RunWith(RobolectricTestRunner::class)
class SaleViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Shared with the view model, so tests read back what it stored.
     */
    private val state = FakeCustomerState()
    /**
     * Its result can be set per test and defaults to Success.
     */
    private val loyalty = FakeLoyalty()
    /**
     * Effects in the order the view model emitted them; tests mostly look at the last one.
     */
    private val effects = mutableListOf<ViewEffect>()
    private lateinit var viewModel: SaleViewModel

    @Before
    fun setUp() {
        // Customers and cards look up the login and the card cipher when they are made.
        val noLocation = object : LocationProvider {
            override fun startLocationUpdates() = false
            override fun currentLocation(): Location? = null
            override val locationServiceEnabled = false
        }
        startTestKoin(module {
            single { LoginApi(GeneralApi(context), EncryptionUtil(TestUtility()), noLocation) }
            // Every CryptoService call returns null.
            single { Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CryptoService::class.java)) { _, _, _ -> null } as CryptoService }
        })
        // Unconfined runs each coroutine on the calling thread until its first real suspension.
        // The fake loyalty calls never suspend, so they complete within dispatchEvent.
        val dispatchers = object : CoroutineDispatchers {
            override val main = Dispatchers.Unconfined
            override val io = Dispatchers.Unconfined
            override val compute = Dispatchers.Unconfined
            override val printerSearch = Dispatchers.Unconfined
        }
        // Every BugTracker call returns null and records nothing.
        val bugTracker = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BugTracker::class.java)) { _, _, _ -> null } as BugTracker
        viewModel = SaleViewModel(context, dispatchers, state, loyalty, GeneralApi(context), bugTracker)
        // observeForever needs no lifecycle owner; each effect that consume() hands back is
        // appended.
        viewModel.viewEffects.observeForever { event -> event.consume()?.let(effects::add) }
    }

    private fun send(event: SaleEvent) {
        viewModel.dispatchEvent(event)
        // Drains work posted to the main looper, such as LiveData updates, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun customerWithReward() = Customer().apply {
        firstName = "Ada"
        lastName = "Lovelace"
        // A dollar reward with code CODE5, marked as available.
        loyaltyStatus = LoyaltyStatusDisplayInfo(LoyaltyProgramDiscountType.Dollar, "5.00", 10, 10, "CODE5", rewardAvailable = true)
    }

    @Test
    fun linkingACustomerWithARewardShowsTheRewardToggle() {
        val customer = customerWithReward()
        send(SaleEvent.LinkCustomer(customer))

        // The linked customer is shown, but its discount stays off until it is enabled.
        val view = viewModel.state.value.viewState
        assertTrue(view.customerLinked)
        assertEquals("Ada Lovelace", view.linkedCustomerName)
        assertTrue(view.showCustomerLoyaltyDiscountToggle)
        assertFalse(view.linkedCustomerDiscountEnabled)
        assertEquals(customer, state.linkedCustomer)
        assertTrue(effects.any { it is SaleViewEffect.NotifyCustomerLoyaltyDiscountAvailable })
        // The legacy update effect carries the same customer object.
        assertTrue(effects.any { it is SaleViewEffect.UpdateCustomerOnTransactionLegacy && it.customer == customer })
    }

    @Test
    fun aRewardAppliedForACardReadChargesTheCardAfterwards() {
        val card = CreditCard()
        send(SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customerWithReward(), card))
        // A reward found for a card read prompts first instead of charging the card.
        assertTrue(effects.last() is SaleViewEffect.PromptApplyCustomerDiscount)

        // Applying calls the fake with the reward's code, and Success records it.
        send(SaleEvent.ApplyCustomerDiscount())

        assertEquals(listOf("CODE5"), loyalty.appliedCodes)
        assertTrue(state.linkedCustomerLoyaltyDiscountApplied)
        // The charge effect carries the card from the first event, kept while the prompt was open.
        assertEquals(card, (effects.last() as SaleViewEffect.ProcessTransactionWithCard).card)
    }

    @Test
    fun aRewardSavedForLaterChargesTheCardWithoutIt() {
        val card = CreditCard()
        send(SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customerWithReward(), card))
        // Saving for later skips applyDiscount, so no code is recorded.
        send(SaleEvent.SaveCustomerDiscountForLater)

        assertTrue(loyalty.appliedCodes.isEmpty())
        assertFalse(state.linkedCustomerLoyaltyDiscountApplied)
        assertEquals(card, (effects.last() as SaleViewEffect.ProcessTransactionWithCard).card)
    }

    @Test
    fun aRewardThatFailsVerificationStillOffersTheCard() {
        // Fail makes applyDiscount return failure without recording the code.
        loyalty.result = ApplyDiscountResult.Fail
        val card = CreditCard()
        send(SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable(customerWithReward(), card))
        send(SaleEvent.ApplyCustomerDiscount())

        val failed = effects.last() as SaleViewEffect.CustomerDiscountVerificationFailed
        assertEquals(card, failed.card)
        // The toggle stays off after the failed verification.
        assertFalse(viewModel.state.value.viewState.linkedCustomerDiscountEnabled)
    }

    @Test
    fun unlinkingClearsTheCustomerAndTheReward() {
        send(SaleEvent.LinkCustomer(customerWithReward()))
        // Turning the discount on first checks that unlinking clears an enabled discount too.
        send(SaleEvent.EnableLinkedCustomerDiscount())
        assertTrue(viewModel.state.value.viewState.linkedCustomerDiscountEnabled)

        send(SaleEvent.UnlinkCustomer)

        assertNull(state.linkedCustomer)
        assertFalse(state.linkedCustomerLoyaltyDiscountApplied)
        assertFalse(viewModel.state.value.viewState.customerLinked)
    }

    @Test
    fun anEventThatFailsIsLoggedNotThrown() {
        // Swaps in an uncaught exception handler that collects anything thrown while the event is
        // handled. The original is restored before the assertion, so a failure does not leave it
        // replaced.
        val thread = Thread.currentThread()
        val before = thread.uncaughtExceptionHandler
        val uncaught = mutableListOf<Throwable>()
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        // failing makes setting the linked customer throw.
        state.failing = true
        send(SaleEvent.UnlinkCustomer)
        thread.uncaughtExceptionHandler = before
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    /**
     * Holds the linked customer and the discount flag in memory.
     */
    private class FakeCustomerState : CustomerTransactionState {
        var failing = false
        private var customer: Customer? = null
        private var applied = false
        /**
         * While failing is set, check throws IllegalStateException with "store failed" before the
         * customer changes.
         */
        override fun setLinkedCustomer(customer: Customer?) { check(!failing) { "store failed" }; this.customer = customer }
        override fun getLinkedCustomer(): Customer? = customer
        override fun setLinkedCustomerLoyaltyDiscountApplied(value: Boolean) { applied = value }
        override fun getLinkedCustomerLoyaltyDiscountApplied(): Boolean = applied
    }

    /**
     * Only applyDiscount has behaviour; the other members are fixed values or no-ops.
     */
    private class FakeLoyalty : LoyaltyProgram {
        var result: ApplyDiscountResult = ApplyDiscountResult.Success
        val appliedCodes = mutableListOf<String>()
        override val enabled = true
        override val loyaltyPointsAlias = "points"
        override val loyaltyProgramAlias = "rewards"
        override val loyaltyProgramDiscount: StateFlow<LoyaltyProgramDiscount?> = MutableStateFlow(null)
        override val minimumToSpend = Money.ZERO
        override val wasPreviouslyEnabled = false
        override val allowRedeemRewards = true
        override val loyaltyStatusUpdatesEnabledForMerchant = false
        override fun loyaltyStatusForTransaction(
            loyaltyEnrollNumber: Long,
            transactionType: CustomerTransactionState,
            newReceipt: Receipt?,
        ): LoyaltyStatusDisplayInfo? = null
        /**
         * Returns result without suspending, and records the code only when the result is Success.
         */
        override suspend fun applyDiscount(code: String, complimentarySale: Boolean, applyToCart: Boolean): ApplyDiscountResult {
            if (result == ApplyDiscountResult.Success) appliedCodes += code
            return result
        }
        override suspend fun getDiscount(code: String): LoyaltyProgramDiscount? = null
        override fun resetDiscountState(updateCart: Boolean, removeAppliedDiscount: Boolean, clearFetchedDiscount: Boolean) {}
    }
}
