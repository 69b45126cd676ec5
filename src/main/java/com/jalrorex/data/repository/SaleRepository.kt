package com.jalrorex.data.repository

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.SignRequest
import com.jalrorex.api.model.SignResponse
import com.jalrorex.api.model.TipsRequest
import com.jalrorex.api.model.TipsResponse
import com.jalrorex.api.model.TipsSignRequest

/**
 * Repository interface for sale-related operations.
 */
interface SaleRepository {
    /**
     * Processes a sign request.
     */
    suspend fun processSign(request: SignRequest): SignResponse

    /**
     * Processes a tips request.
     */
    suspend fun processTips(request: TipsRequest): TipsResponse

    /**
     * Processes a tips request with signature.
     */
    suspend fun processTipsWithSign(request: TipsSignRequest): TransactionResponse
}
