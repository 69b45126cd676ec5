/*
 * Runs a sale by pairing the current merchant key with the caller's payment, cart and optional
 * ticket name, then handing both to the transaction repository. An InvalidMerchantNabPkException
 * raised inside the call comes back as Try.Fail, and any other exception reaches the caller.
 */
package com.jalrorex.domain.transaction.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.PaymentMethodData
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.exceptions.InvalidMerchantNabPkException
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.util.Try

class PerformSale(
    private val merchantIdProvider: MerchantIdProvider,
    private val repo: TransactionRepository
) : SuspendUseCase<PerformSale.TransactionSaleParams, Try<TransactionSaleResult>> {

    data class TransactionSaleParams(
        val paymentData: PaymentMethodData,
        val cartData: CartData,
        val ticketName: String? = null
    )

    override suspend fun run(params: TransactionSaleParams): Try<TransactionSaleResult> {
        return try {
            // The merchant key is read once and converted to a string. The use-case params are
            // copied field by field into the repository's own params type, so ticketName stays
            // null when it is not given.
            repo.performSale(
                merchantIdProvider.requireMerchantNabPk.toString(),
                TransactionRepository.TransactionSaleParams(
                    params.paymentData, params.cartData, params.ticketName
                )
            )
        } catch (ex: InvalidMerchantNabPkException) {
            Try.Fail(ex)
        }
    }
}
