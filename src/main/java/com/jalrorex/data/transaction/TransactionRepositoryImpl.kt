/*
 * Connects domain transaction calls to a Retrofit API and to a service resolved from
 * AppRunningModeScope. For a sale or a credit, a request is built through the factory and sent to
 * the API on the IO dispatcher, and the outcome is wrapped in Try; a failure is logged before it
 * is returned. The last-transaction lookup wraps the service value in Try without logging.
 * Closed-transaction retrieval returns the service lists directly, with an empty fallback.
 */
package com.jalrorex.data.transaction

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.common.toTransactionSaleResult
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.interfaces.TransactionRequestFactory
import com.jalrorex.data.network.retrofit.TransactionRetrofitApi
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.TransactionInfoData
import com.jalrorex.domain.common.v2.IssueCreditResult
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import kotlinx.coroutines.withContext

internal class TransactionRepositoryImpl(
    private val transactionRetrofitApi: TransactionRetrofitApi,
    private val dispatchers: CoroutineDispatchers,
    private val transactionRequestFactory: TransactionRequestFactory,
    private val generalApi: GeneralApi
) : TransactionRepository {
    override suspend fun performSale(
        ticketId: String,
        params: TransactionRepository.TransactionSaleParams
    ): Try<TransactionSaleResult> {
        // Any throwable from building the request, the network call, clearing actions or mapping
        // becomes Try.Fail, and withContext runs all of that work on the IO dispatcher.
        val result: Try<TransactionSaleResult> = try {
            Try.Success(withContext(dispatchers.io) {
                val request = with(transactionRequestFactory) {
                    createTransactionRequest(params.paymentData, params.cartData)
                }

                val response = transactionRetrofitApi.performSale(ticketId, request)

                // User actions are cleared only once performSale returns without throwing, and
                // before the response is mapped. A failed call leaves them intact, but a mapping
                // error comes after they are already cleared.
                generalApi.clearMappedUserActions()

                // The mapping also receives the payment data's transaction type, so the same
                // response can map differently per type.
                response.toTransactionSaleResult(params.paymentData.transactionType)
            })
        } catch (e: Throwable) {
            Try.Fail(e)
        }

        // Failures are logged before being handed back to the caller
        return try {
            // The outer try turns a throwable raised while logging into a Try through asTry, so
            // the method returns a value instead of throwing.
            when (result) {
                is Try.Success -> result
                is Try.Fail -> {
                    NABLog.e(result.throwable, false)
                    result
                }
            }
        } catch (e: Throwable) {
            e.asTry()
        }
    }

    override suspend fun issueCredit(
        ticketId: String,
        money: Money,
        cardPaymentData: CardPaymentData
    ): Try<IssueCreditResult> {
        val result: Try<IssueCreditResult> = try {
            Try.Success(withContext(dispatchers.io) {
                val request = with(transactionRequestFactory) {
                    createIssueCreditRequest(money, cardPaymentData)
                }

                // Unlike performSale, the API response is returned as is, with no mapping step and
                // no clearing of user actions.
                transactionRetrofitApi.issueCredit(ticketId, request)
            })
        } catch (e: Throwable) {
            Try.Fail(e)
        }

        // Failures are logged before being handed back to the caller
        return try {
            when (result) {
                is Try.Success -> result
                is Try.Fail -> {
                    NABLog.e(result.throwable, false)
                    result
                }
            }
        } catch (e: Throwable) {
            e.asTry()
        }
    }

    /**
     * Any throwable from resolving the service or reading lastTransaction becomes Try.Fail, and so
     * does a missing last transaction; unlike the sale and credit paths, nothing is logged here.
     */
    override suspend fun lastTransaction(): Try<TransactionInfoData> = try {
        Try.Success(
            AppRunningModeScope.get<ITransactionService>().lastTransaction
                ?: throw NoSuchElementException("No last transaction")
        )
    } catch (e: Throwable) {
        Try.Fail(e)
    }

    override suspend fun retrieveClosedTransactions(manualClose: Boolean): List<List<TransactionInfoData>> {
        // The instance is resolved as ITransactionService but held as ITransactionServiceCore, so
        // only core members are reachable below.
        val transactionService: ITransactionServiceCore = AppRunningModeScope.get<ITransactionService>()

        val closedTransactions = if (manualClose) {
            transactionService.manualCloseClosedTransactions
        } else {
            transactionService.getAutoCloseClosedTransactions(null)
        }

        // A null or empty result becomes emptyList(), and a non-empty list is returned unchanged.
        // Nothing here catches exceptions, so a throw from the service reaches the caller, unlike
        // lastTransaction.
        return closedTransactions.takeIf { !it.isNullOrEmpty() } ?: emptyList()
    }
}
