/*
 * Lists all sale events as a sealed hierarchy, so a `when` over SaleEvent can be exhaustive:
 * selecting, linking and unlinking a customer, and enabling, disabling, deferring or applying the
 * linked customer's discount.
 */
package com.jalrorex.presentation.viewmodels.sale

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.presentation.viewmodels.ViewModelEvent

sealed class SaleEvent: ViewModelEvent {
    object SelectCustomer: SaleEvent()
    data class LinkCustomer(val customer: Customer): SaleEvent()
    object UnlinkCustomer: SaleEvent()
    data class EnableLinkedCustomerDiscount(val allowComplimentarySale: Boolean = false): SaleEvent()
    object DisableLinkedCustomerDiscount: SaleEvent()
    object SaveCustomerDiscountForLater: SaleEvent()
    /**
     * Complimentary sales stay disallowed unless the sender passes true.
     */
    data class ApplyCustomerDiscount(val allowComplimentarySale: Boolean = false): SaleEvent()

    data class FoundCustomerForCardWithLoyaltyRewardAvailable(
        val customer: Customer,
        val card: CreditCard
    ) : SaleEvent()
}
