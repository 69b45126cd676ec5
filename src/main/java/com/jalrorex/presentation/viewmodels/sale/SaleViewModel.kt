/*
 * Handles the sale events that link a customer and switch the loyalty reward. Each change is
 * written to CustomerTransactionState and to the view state. Results go out as SaleViewEffects for
 * the screen and the legacy payment code. A card read that finds a customer with a reward is
 * parked in pendingCard. It is charged only once ApplyCustomerDiscount or
 * SaveCustomerDiscountForLater settles it. Discounts are applied on dispatchers.io, with
 * showProcessing set around the loyaltyProgram call.
 */
package com.jalrorex.presentation.viewmodels.sale

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.core.log.BugTracker
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.data.loyalty.ApplyDiscountResult
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModelV1
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.loyalty.getDiscountDescription
import kotlinx.coroutines.launch

/**
 * The customer linked to a sale and that customer's loyalty reward: linking and unlinking, turning
 * the reward on and off before the payment, and (when a card read finds a customer with a reward)
 * offering the reward before the card is charged. The linked customer is kept in
 * [CustomerTransactionState], which the legacy payment code reads.
 */
class SaleViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val customerState: CustomerTransactionState,
    private val loyaltyProgram: LoyaltyProgram,
    private val generalApi: GeneralApi,
    private val bugTracker: BugTracker,
) : BaseViewModelV1<SaleEvent, SaleState, SaleViewState>(context, dispatchers), DefaultLifecycleObserver {

    /**
     * resetLinkedCustomer writes a fresh SaleState directly, so unlinking returns to this state.
     */
    override val initialState: SaleState = SaleState()

    /** The card read whose payment waits for the customer's answer about the reward. */
    private var pendingCard: CreditCard? = null

    /**
     * Built once and shared by both discount paths.
     */
    private val verificationFailedDialogContent = DialogContent.AlertDialogContent(
        message = stringRes(R.string.loyalty_discount_failure_code_verification_dialog_message),
        title = stringRes(R.string.loyalty_discount_failure_dialog_title),
        positiveButtonText = stringRes(R.string.okay),
    )

    /** A customer linked elsewhere (an earlier screen of the same sale) shows here too. */
    override fun onStart(owner: LifecycleOwner) {
        val linked = customerState.linkedCustomer
        // The view is rebuilt only if it shows no customer yet, and it keeps whether the discount
        // was already applied.
        if (linked != null && !state.value.viewState.customerLinked) {
            updateViewState { customerViewState(linked, customerState.linkedCustomerLoyaltyDiscountApplied) }
        }
    }

    override fun handleEvent(event: SaleEvent) {
        when (event) {
            SaleEvent.SelectCustomer -> applyEffect(SaleViewEffect.PromptCustomerSelection)
            is SaleEvent.LinkCustomer -> linkCustomer(event.customer)
            // resetLinkedCustomer sends no effect itself; only this event tells the legacy code
            // that the customer is gone.
            SaleEvent.UnlinkCustomer -> {
                resetLinkedCustomer()
                applyEffect(SaleViewEffect.UpdateCustomerOnTransactionLegacy(null))
            }
            is SaleEvent.EnableLinkedCustomerDiscount -> enableLinkedCustomerDiscount(event.allowComplimentarySale)
            SaleEvent.DisableLinkedCustomerDiscount -> disableLinkedCustomerDiscount()
            is SaleEvent.FoundCustomerForCardWithLoyaltyRewardAvailable -> {
                // notify is false because the prompt sent below takes the place of the
                // availability notice.
                linkCustomer(event.customer, notify = false)
                pendingCard = event.card
                applyEffect(SaleViewEffect.PromptApplyCustomerDiscount(rewardDescription(event.customer)))
            }
            is SaleEvent.ApplyCustomerDiscount -> applyCustomerDiscount(event.allowComplimentarySale)
            SaleEvent.SaveCustomerDiscountForLater -> {
                // Charges the card without the reward; with no card pending, nothing is charged.
                pendingCard?.let { applyEffect(SaleViewEffect.ProcessTransactionWithCard(it)) }
                pendingCard = null
            }
        }
    }

    /** Clears the linked customer and the customer's reward, here and in the transaction state. */
    fun resetLinkedCustomer() {
        customerState.linkedCustomer = null
        customerState.linkedCustomerLoyaltyDiscountApplied = false
        // A card waiting for the reward answer is dropped here without being charged.
        pendingCard = null
        state.value = SaleState()
    }

    private fun linkCustomer(customer: Customer, notify: Boolean = true) {
        bugTracker.breadcrumb("Link customer to sale")
        customerState.linkedCustomer = customer
        // Linking always starts with the discount off, even when the same customer is linked
        // again.
        customerState.linkedCustomerLoyaltyDiscountApplied = false
        updateViewState { customerViewState(customer, false) }
        applyEffect(SaleViewEffect.UpdateCustomerOnTransactionLegacy(customer))
        if (notify && rewardOf(customer) != null) {
            applyEffect(SaleViewEffect.NotifyCustomerLoyaltyDiscountAvailable(rewardDescription(customer)))
        }
    }

    private fun enableLinkedCustomerDiscount(allowComplimentarySale: Boolean) {
        // Does nothing when no customer is linked or the customer has no reward that can be
        // redeemed.
        val code = customerState.linkedCustomer?.let(::rewardOf)?.discountCode ?: return
        mapUserAction(UserActions.ACTION_LOYALTY_APPLY_DISCOUNT_CUSTOMER)
        viewModelScope.launch(dispatchers.io) {
            updateViewState { copy(showProcessing = true) }
            val result = loyaltyProgram.applyDiscount(code, allowComplimentarySale)
            updateViewState { copy(showProcessing = false) }
            // Success and ComplimentarySale mark the discount applied. DiscountComplimentsSale
            // changes no state and prompts with the code. Any other result marks it off and shows
            // the failure dialog.
            when (result) {
                ApplyDiscountResult.Success -> {
                    setDiscountApplied(true)
                    applyEffect(SaleViewEffect.RestartReader)
                }
                ApplyDiscountResult.ComplimentarySale -> {
                    setDiscountApplied(true)
                    applyEffect(SaleViewEffect.ComplimentarySale)
                }
                ApplyDiscountResult.DiscountComplimentsSale -> applyEffect(SaleViewEffect.PromptComplimentarySale(code))
                else -> {
                    setDiscountApplied(false)
                    applyEffect(DialogViewEffect(verificationFailedDialogContent))
                }
            }
        }
    }

    private fun disableLinkedCustomerDiscount() {
        mapUserAction(UserActions.ACTION_LOYALTY_REMOVE_DISCOUNT_CUSTOMER)
        // Read before the launch, so the reader restarts only if a discount was in effect when the
        // user turned it off.
        val wasApplied = customerState.linkedCustomerLoyaltyDiscountApplied
        viewModelScope.launch(dispatchers.io) {
            loyaltyProgram.resetDiscountState()
            setDiscountApplied(false)
            if (wasApplied) applyEffect(SaleViewEffect.RestartReader)
        }
    }

    /** The answer to the reward offered for a card read: apply it, then charge the card. */
    private fun applyCustomerDiscount(allowComplimentarySale: Boolean) {
        // Without a pending card the answer is ignored.
        val card = pendingCard ?: return
        val code = customerState.linkedCustomer?.let(::rewardOf)?.discountCode
        // If the reward is gone or the customer was unlinked, the card is charged without a
        // discount.
        if (code == null) {
            pendingCard = null
            applyEffect(SaleViewEffect.ProcessTransactionWithCard(card))
            return
        }
        mapUserAction(UserActions.ACTION_LOYALTY_APPLY_DISCOUNT_CUSTOMER)
        viewModelScope.launch(dispatchers.io) {
            updateViewState { copy(showProcessing = true) }
            val result = loyaltyProgram.applyDiscount(code, allowComplimentarySale)
            updateViewState { copy(showProcessing = false) }
            when (result) {
                ApplyDiscountResult.Success -> {
                    // Clearing the card before the effect makes a second answer a no-op.
                    pendingCard = null
                    setDiscountApplied(true)
                    applyEffect(SaleViewEffect.ProcessTransactionWithCard(card))
                }
                ApplyDiscountResult.ComplimentarySale -> {
                    pendingCard = null
                    setDiscountApplied(true)
                    applyEffect(SaleViewEffect.ComplimentarySale)
                }
                // The card stays pending: the answer to the complimentary sale prompt comes back
                // as ApplyCustomerDiscount(true) or SaveCustomerDiscountForLater.
                ApplyDiscountResult.DiscountComplimentsSale ->
                    applyEffect(SaleViewEffect.PromptCustomerDiscountComplimentarySale(code))
                else -> {
                    pendingCard = null
                    setDiscountApplied(false)
                    // The failure effect carries the card together with the dialog.
                    applyEffect(SaleViewEffect.CustomerDiscountVerificationFailed(card, verificationFailedDialogContent))
                }
            }
        }
    }

    /**
     * Every discount change goes through here, which keeps the transaction state and the toggle in
     * step.
     */
    private fun setDiscountApplied(applied: Boolean) {
        customerState.linkedCustomerLoyaltyDiscountApplied = applied
        updateViewState { copy(linkedCustomerDiscountEnabled = applied) }
    }

    /** The customer's reward when one is ready to redeem and the merchant allows redeeming. */
    private fun rewardOf(customer: Customer): LoyaltyStatusDisplayInfo? =
        customer.loyaltyStatus?.takeIf {
            // A reward with an empty or blank code gives null. So does a disabled program, or one
            // that does not allow redeeming, whatever the customer's status.
            it.rewardAvailable && !it.discountCode.isNullOrBlank() &&
                loyaltyProgram.enabled && loyaltyProgram.allowRedeemRewards
        }

    /**
     * Empty when the customer has no loyalty status.
     */
    private fun rewardDescription(customer: Customer): String =
        customer.loyaltyStatus?.getDiscountDescription(context).orEmpty()

    /**
     * Builds a whole new view state, so fields not listed, such as showProcessing, take their
     * defaults.
     */
    private fun customerViewState(customer: Customer, discountApplied: Boolean): SaleViewState {
        val reward = rewardOf(customer)
        return SaleViewState(
            customerLinked = true,
            linkedCustomerName = customer.fullName.orEmpty(),
            showCustomerLoyaltyDiscountToggle = reward != null,
            customerLoyaltyDiscountDescription = reward?.getDiscountDescription(context).orEmpty(),
            linkedCustomerDiscountEnabled = discountApplied,
        )
    }

    private fun updateViewState(change: SaleViewState.() -> SaleViewState) {
        val current = state.value
        // Replaces only viewState and keeps the rest of SaleState.
        state.value = current.copy(viewState = current.viewState.change())
    }

    private fun mapUserAction(action: UserActions) {
        // Each call overwrites the identifier stored before.
        generalApi.mappedUserActions = action.actionIdentifier
    }
}
