/*
 * Issues a credit of the given amount to a card. It reads the merchant id from MerchantIdProvider,
 * turns it into a string, and passes it with the amount and card data to
 * TransactionRepository.issueCredit, returning that result.
 */
package com.jalrorex.domain.transaction.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.v2.IssueCreditResult
import com.jalrorex.domain.exceptions.InvalidMerchantNabPkException
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.util.Try

class IssueCredit(
        private val merchantIdProvider: MerchantIdProvider,
        private val repo: TransactionRepository
) : SuspendUseCase<IssueCredit.TransactionIssueCreditParams, Try<IssueCreditResult>> {

    data class TransactionIssueCreditParams(
            val amount: Money,
            val cardData: CardPaymentData
    )

    override suspend fun run(params: TransactionIssueCreditParams): Try<IssueCreditResult> {
        return try {
            // If reading requireMerchantNabPk throws, issueCredit is never called.
            val merchantId = merchantIdProvider.requireMerchantNabPk.toString()
            repo.issueCredit(merchantId, params.amount, params.cardData)
        } catch (ex: InvalidMerchantNabPkException) {
            // Only InvalidMerchantNabPkException becomes a failed Try; any other exception reaches
            // the caller.
            Try.Fail(ex)
        }
    }
}
