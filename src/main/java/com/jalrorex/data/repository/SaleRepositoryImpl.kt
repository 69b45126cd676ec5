/*
 * Runs each sale call on the IO dispatcher and hands the request to the sale service, wrapping the
 * signature and tips results in their response types.
 */
package com.jalrorex.data.repository

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.SignRequest
import com.jalrorex.api.model.SignResponse
import com.jalrorex.api.model.TipsRequest
import com.jalrorex.api.model.TipsResponse
import com.jalrorex.api.model.TipsSignRequest
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.withContext

class SaleRepositoryImpl(
    private val saleService: ISaleService,
    private val dispatchers: CoroutineDispatchers,
) : SaleRepository {

    /**
     * withContext runs the service call on dispatchers.io and resumes on the caller's context; any
     * exception from the service reaches the caller.
     */
    override suspend fun processSign(request: SignRequest): SignResponse = withContext(dispatchers.io) {
        val response = saleService.processSignature(request)
        SignResponse(response)
    }

    override suspend fun processTips(request: TipsRequest): TipsResponse = withContext(dispatchers.io) {
        val response = saleService.processTips(request)
        TipsResponse(response)
    }

    /**
     * Unlike the other two methods, this one returns the service's TransactionResponse without
     * wrapping it.
     */
    override suspend fun processTipsWithSign(request: TipsSignRequest): TransactionResponse =
        withContext(dispatchers.io) {
            saleService.processTipsWithSignature(request)
        }
}
