/*
 * Submits tips and a signature together and reports whether both were approved. Pre-auth
 * transactions go through one combined repository call. Any other transaction runs the tips use
 * case first, then the sign use case.
 */
package com.jalrorex.presentation.usecases.sale.tipssign

import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.TipsSignRequest
import com.jalrorex.data.repository.SaleRepository
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.presentation.usecases.sale.sign.ProcessSignUseCase
import com.jalrorex.presentation.usecases.sale.tips.ProcessTipsUseCase

class ProcessTipsSignUseCase(
    private val processTipsUseCase: ProcessTipsUseCase,
    private val processSignUseCase: ProcessSignUseCase,
    private val saleRepository: SaleRepository,
) : SuspendUseCase<TipsSignRequest, Boolean> {

    override suspend fun run(request: TipsSignRequest): Boolean {
        return when (request.tipsRequest.transaction) {
            is ReceiptPreAuthTransaction -> {
                // Only the approval flag of the combined response is returned.
                saleRepository.processTipsWithSign(request).isApproved
            }
            else -> {
                val tipsResponse = processTipsUseCase.run(request.tipsRequest)
                // The sign step runs even when tips were declined. The result is true only if both
                // responses are approved.
                val signResponse = processSignUseCase.run(request.signRequest)
                tipsResponse.transactionResponse.isApproved && signResponse.transactionResponse.isApproved
            }
        }
    }
}
