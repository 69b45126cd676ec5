/*
 * Forwards a signature request to the sale repository and returns its response unchanged.
 * ProcessTipsSignUseCase calls it for non-pre-auth transactions.
 */
package com.jalrorex.presentation.usecases.sale.sign

import com.jalrorex.api.model.SignRequest
import com.jalrorex.api.model.SignResponse
import com.jalrorex.data.repository.SaleRepository
import com.jalrorex.domain.base.SuspendUseCase

class ProcessSignUseCase(
    private val saleRepository: SaleRepository,
) : SuspendUseCase<SignRequest, SignResponse> {

    override suspend fun run(request: SignRequest): SignResponse {
        return saleRepository.processSign(request)
    }
}
