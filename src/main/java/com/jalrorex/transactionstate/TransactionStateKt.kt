/*
 * Returns the shared transaction state to its start-of-sale defaults and empties the cart;
 * JvmOverloads lets Java callers omit either argument, and Koin then supplies the registered
 * instance.
 */
@file:JvmName("TransactionStateKt")

package com.jalrorex.transactionstate

import com.jalrorex.api.model.clearCart
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.data.resetLinkedCustomerState
import com.jalrorex.kds.enums.OrderType
import org.koin.java.KoinJavaComponent.get

@JvmOverloads
fun resetTransactionState(
    transactionState : TransactionState = get(TransactionState::class.java),
    loyaltyProgram : LoyaltyProgram = get(LoyaltyProgram::class.java)
){
    resetLinkedCustomerState(true, transactionState, loyaltyProgram, true)
    // These are the same defaults a new TransactionState has for orderType, orderName and soldBy.
    transactionState.orderType = OrderType.DINE_IN
    transactionState.orderName = null
    transactionState.soldBy = null
    transactionState.lastFourOfLastCardUsedToLinkCustomer = null
    clearCart()
}
