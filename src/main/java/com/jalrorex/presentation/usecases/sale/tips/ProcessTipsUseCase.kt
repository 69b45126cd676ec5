/*
 * Forwards a tips request to the sale repository and returns its response unchanged.
 * ProcessTipsSignUseCase calls it for non-pre-auth transactions.
 */
package com.jalrorex.presentation.usecases.sale.tips

import com.jalrorex.api.model.TipsRequest
import com.jalrorex.api.model.TipsResponse
import com.jalrorex.data.repository.SaleRepository
import com.jalrorex.domain.base.SuspendUseCase

class ProcessTipsUseCase(
    private val saleRepository: SaleRepository,
) : SuspendUseCase<TipsRequest, TipsResponse> {

    override suspend fun run(request: TipsRequest): TipsResponse {
        return saleRepository.processTips(request)
    }
}
