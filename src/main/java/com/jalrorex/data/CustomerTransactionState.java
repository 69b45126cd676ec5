/*
 * Exposes get/set pairs for a nullable linked customer and a flag for whether its loyalty discount
 * applied.
 */
package com.jalrorex.data;

import com.jalrorex.api.model.Customer;

import org.jetbrains.annotations.Nullable;

public interface CustomerTransactionState {
    void setLinkedCustomer(@Nullable Customer customer);
    @Nullable
    Customer getLinkedCustomer();
    void setLinkedCustomerLoyaltyDiscountApplied(boolean value);
    boolean getLinkedCustomerLoyaltyDiscountApplied();
}
