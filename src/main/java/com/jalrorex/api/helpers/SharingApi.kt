package com.jalrorex.api.helpers

import com.jalrorex.data.network.retrofit.RetrofitService
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoint for sharing a digital receipt.
 */
interface SharingApi : RetrofitService {
    /**
     * Shares a digital receipt.
     *
     * @param accountId Id of an account
     * @param request Request parameters
     * @return API response
     */
    @POST("account/{accountId}/transaction-receipts/send-receipt")
    suspend fun shareReceipt(@Path("accountId") accountId: Long, @Body request: ShareReceiptRequest): Response<ShareReceiptResponse>
}
