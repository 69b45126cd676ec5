package com.jalrorex.domain.transaction

import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.PaymentMethodData
import com.jalrorex.domain.common.TransactionInfoData
import com.jalrorex.domain.common.v2.IssueCreditResult
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.util.Try

/**
 * Handles all api-related transaction functions.
 */
interface TransactionRepository {

    /**
     * Retrieves the last transaction that occurred in the terminal.
     *
     * @return a [Try] result containing the last transaction.
     */
    suspend fun lastTransaction(): Try<TransactionInfoData?>

    /**
     * Retrieves the recently closed transactions that occurred in the terminal.
     *
     * @param includeArchived a flag to include those transactions that have been archived locally.
     * @return a list of transactions per day ([TransactionInfoData]).
     */
    suspend fun retrieveClosedTransactions(includeArchived: Boolean): List<List<TransactionInfoData>>

    /**
     * Performs a credit (refund) placed in a specified day from the same [CardPaymentData.pan].
     *
     * @param merchantNabPk the merchant account the credit is issued from.
     * @param amount the amount being refunded.
     * @param cardPaymentData the last card used in this device.
     * @return a [Try] result containing the [IssueCreditResult].
     * If all is well the status param contains a success status.
     */
    suspend fun issueCredit(merchantNabPk: String, amount: Money, cardPaymentData: CardPaymentData):
            Try<IssueCreditResult>

    /**
     * Performs a regular sale.
     *
     * @param transactionId a random id to relate requests and responses in combination with the callback functions.
     * If the request can't be performed through the pinpad, this id can be high jacked to complete a card input flow.
     * @param params all payment related params. See [TransactionSaleParams].
     * @return a [Try] result containing the [TransactionSaleResult]. If all is well the status param contains a
     * success status.
     */
    suspend fun performSale(
        transactionId: String,
        params: TransactionSaleParams
    ): Try<TransactionSaleResult>

    /**
     * Helper class that groups all payment data.
     *
     * @param paymentData the payment method.
     * @param cartData the checked out content.
     * @param ticketName an optional name for the ticket.
     */
    data class TransactionSaleParams(
        val paymentData: PaymentMethodData,
        val cartData: CartData,
        val ticketName: String? = null
    )

}
