/*
 * Declares a suspending balance lookup for the given card and transaction data, with success or
 * failure carried in a Try.
 */
package com.jalrorex.domain.ebt

import com.jalrorex.domain.util.Try

interface EbtRepository {
    /**
     * Resolves to a Try of Balance. The first argument is a plain string key.
     */
    suspend fun getBalance(token: String, cardData: CardData, transactionData: TransactionData): Try<Balance>
}
