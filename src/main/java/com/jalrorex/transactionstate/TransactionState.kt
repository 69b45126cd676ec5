package com.jalrorex.transactionstate

import com.jalrorex.api.model.Customer
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.domain.di.CommonTransactionState
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.kds.enums.OrderType
import com.jalrorex.kds.transactionstate.QsrTransactionState

/**
 * Holds per-transaction state shared through the customer, QSR and common state interfaces.
 * resetTransactionState restores the defaults set here.
 */
class TransactionState : CustomerTransactionState, QsrTransactionState, CommonTransactionState {

    override var transactionMode: TransactionMode? = null

    /**
     * Not part of any interface and not printed by toString. It is cleared only by
     * resetTransactionState.
     */
    var lastFourOfLastCardUsedToLinkCustomer: String? = null
    override var linkedCustomer: Customer? = null
    override var linkedCustomerLoyaltyDiscountApplied = false
    /**
     * A new transaction starts as DINE_IN. The reset sets this same value again.
     */
    override var orderType = OrderType.DINE_IN
    override var orderName: String? = null
    override var soldBy: Employee? = null

    /**
     * Omits lastFourOfLastCardUsedToLinkCustomer, so that value never appears in logs built from
     * this string.
     */
    override fun toString(): String {
        return """
            TransactionState {
                linkedCustomer=$linkedCustomer,
                linkedCustomerLoyaltyDisplayApplied=$linkedCustomerLoyaltyDiscountApplied,
                orderType=$orderType,
                orderName=$orderName,
                soldBy=$soldBy,
                transactionMode=$transactionMode
            }
        """.trim()
    }

}
