/*
 * Builds request bodies for card payments: a sale request from a payment method and cart, and an
 * issue-credit request from an amount and card data.
 */
package com.jalrorex.data.interfaces

import com.jalrorex.data.common.IssueCreditRequest
import com.jalrorex.data.common.TransactionSaleRequestV2
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.PaymentMethodData

interface TransactionRequestFactory {
    /**
     * Builds the sale request for the payment method and the cart.
     */
    suspend fun createTransactionRequest(paymentMethodData: PaymentMethodData, cartData: CartData): TransactionSaleRequestV2

    /**
     * Its result is the body type that TransactionRetrofitApi.issueCredit posts.
     */
    suspend fun createIssueCreditRequest(money: Money, cardPaymentData: CardPaymentData): IssueCreditRequest
}
