/*
 * Declares the operations an implementer provides to update, reset, restore, toggle or
 * ticket-override cash discounting state.
 */
package com.jalrorex.api;

public interface CashDiscountingState {
    void updateCashDiscountingState();
    void resetCashDiscountingState();
    void restoreCashDiscountingState();
    void userToggledCashDiscounting();
    void ticketActiveOverrideCashDiscountingState();
}
