/*
 * Lists, as a sealed ViewEffect hierarchy, the one-off effects a sale view model can emit; the
 * data classes carry a discount description or code, a CreditCard, alert dialog content or a
 * nullable Customer, while the objects carry nothing.
 */
package com.jalrorex.presentation.viewmodels.sale

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.viewmodels.ViewEffect

/**
 * Sealed, so a when over these cases can be exhaustive without an else branch.
 */
sealed class SaleViewEffect: ViewEffect {
    object PromptCustomerSelection: SaleViewEffect()
    data class NotifyCustomerLoyaltyDiscountAvailable(val discountDescription: String): SaleViewEffect()
    data class PromptApplyCustomerDiscount( val discountDescription: String): SaleViewEffect()
    data class PromptCustomerDiscountComplimentarySale(val discountCode: String): SaleViewEffect()
    data class PromptComplimentarySale(val discountCode: String): SaleViewEffect()
    object ComplimentarySale: SaleViewEffect()
    data class CustomerDiscountVerificationFailed(val card: CreditCard, val alertDialogContent: DialogContent.AlertDialogContent): SaleViewEffect()
    data class ProcessTransactionWithCard(val card: CreditCard) : SaleViewEffect()
    object RestartReader: SaleViewEffect()
    data class UpdateCustomerOnTransactionLegacy(val customer: Customer?): SaleViewEffect()
}
