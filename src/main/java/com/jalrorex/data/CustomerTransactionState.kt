/*
 * Clears or replaces the customer linked to the current transaction and tells the loyalty program
 * to reset its discount state. Both dependencies default to Koin lookups, and @JvmOverloads gives
 * Java callers the shorter overloads. setLinkedCustomer first runs resetLinkedCustomerState when a
 * customer is already linked, and only then stores the new one.
 */
package com.jalrorex.data

import com.jalrorex.api.model.Customer
import com.jalrorex.data.loyalty.LoyaltyProgram
import org.koin.java.KoinJavaComponent

@JvmOverloads
fun resetLinkedCustomerState(
    skipLoyaltyDiscountReset: Boolean? = null,
    transactionState: CustomerTransactionState = KoinJavaComponent.get(CustomerTransactionState::class.java),
    loyaltyProgram: LoyaltyProgram = KoinJavaComponent.get(LoyaltyProgram::class.java),
    resetLoyaltyPoints: Boolean = false
) {
    transactionState.linkedCustomer = null
    // Read before the next line clears it; when skipLoyaltyDiscountReset is null this prior value
    // is passed instead, so a flag of true yields true.
    val hadLoyaltyDiscount = transactionState.linkedCustomerLoyaltyDiscountApplied
    transactionState.linkedCustomerLoyaltyDiscountApplied = false
    loyaltyProgram.resetDiscountState(false, skipLoyaltyDiscountReset ?: hadLoyaltyDiscount, resetLoyaltyPoints)
}

@JvmOverloads
fun setLinkedCustomer(
    customer: Customer?,
    transactionState: CustomerTransactionState = KoinJavaComponent.get(CustomerTransactionState::class.java),
    loyaltyProgram: LoyaltyProgram = KoinJavaComponent.get(LoyaltyProgram::class.java)
) {
    if (transactionState.linkedCustomer != null) {
        // Passes true whatever the prior discount flag was.
        resetLinkedCustomerState(skipLoyaltyDiscountReset = true, transactionState = transactionState, loyaltyProgram = loyaltyProgram)
    }
    transactionState.linkedCustomer = customer
}
