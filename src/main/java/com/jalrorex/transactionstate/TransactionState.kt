/*
 * Keeps the mutable state of one transaction (mode, linked customer and its loyalty flag, order
 * type, order name and seller) in private fields behind getter/setter pairs, so one instance
 * satisfies all three implemented interfaces. Every field starts null except the order type, which
 * starts as DINE_IN, and the loyalty flag, which starts false. Setters store what they are given
 * with no checks or locking, and resetTransactionState writes these defaults back.
 */
package com.jalrorex.transactionstate

import com.jalrorex.api.model.Customer
import com.jalrorex.data.CustomerTransactionState
import com.jalrorex.domain.di.CommonTransactionState
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.kds.enums.OrderType
import com.jalrorex.kds.transactionstate.QsrTransactionState

class TransactionState : CustomerTransactionState, QsrTransactionState, CommonTransactionState {

    private var mTransactionMode: TransactionMode? = null
    override fun getTransactionMode(): TransactionMode? = mTransactionMode
    override fun setTransactionMode(mode: TransactionMode?) { mTransactionMode = mode }

    /**
     * Has no interface accessor pair and is left out of toString; resetTransactionState sets it
     * back to null.
     */
    var lastFourOfLastCardUsedToLinkCustomer: String? = null
    private var mLinkedCustomer: Customer? = null
    private var mLinkedCustomerLoyaltyDiscountApplied = false
    override fun getLinkedCustomer(): Customer? = mLinkedCustomer
    override fun setLinkedCustomer(customer: Customer?) { mLinkedCustomer = customer }
    override fun getLinkedCustomerLoyaltyDiscountApplied(): Boolean = mLinkedCustomerLoyaltyDiscountApplied
    override fun setLinkedCustomerLoyaltyDiscountApplied(value: Boolean) { mLinkedCustomerLoyaltyDiscountApplied = value }
    /**
     * The type is inferred from the enum constant, so it is non-null and setOrderType accepts only
     * non-null values.
     */
    private var mOrderType = OrderType.DINE_IN
    private var mOrderName: String? = null
    private var mSoldBy: Employee? = null
    override fun getOrderType(): OrderType = mOrderType
    override fun setOrderType(orderType: OrderType) { mOrderType = orderType }
    override fun getOrderName(): String? = mOrderName
    override fun setOrderName(orderName: String?) { mOrderName = orderName }
    override fun getSoldBy(): Employee? = mSoldBy
    override fun setSoldBy(soldBy: Employee?) { mSoldBy = soldBy }

    /**
     * trim removes only the blank lines at the start and end of the raw string; the inner lines
     * keep their indentation.
     */
    override fun toString(): String {
        return """
            TransactionState {
                linkedCustomer=$mLinkedCustomer,
                linkedCustomerLoyaltyDisplayApplied=$mLinkedCustomerLoyaltyDiscountApplied,
                orderType=$mOrderType,
                orderName=$mOrderName,
                soldBy=$mSoldBy,
                transactionMode=$mTransactionMode
            }
        """.trim()
    }

}
