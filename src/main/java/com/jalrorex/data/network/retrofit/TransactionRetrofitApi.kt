/*
 * Declares the Retrofit calls for card transactions under a merchant: adjusting a
 * pre-authorization, posting a sale and issuing a credit.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.common.IssueCreditRequest
import com.jalrorex.data.common.PreAuthAdjustRequest
import com.jalrorex.data.common.TransactionSaleRequestV2
import com.jalrorex.data.common.V2Response
import com.jalrorex.domain.common.v2.IssueCreditResult
import kotlin.Unit
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface TransactionRetrofitApi : RetrofitService {
    /**
     * Declared with no return type, so only the success or failure of the call reaches the caller.
     */
    @PATCH("account/{merchant_id}/payment-preauthorizations/{id}/adjust")
    suspend fun adjustPreauth(@Path("merchant_id") merchantId: String, @Path("id") id: String, @Body request: PreAuthAdjustRequest)

    @POST("accounts/{merchant_id}/sales-transaction-receipts")
    suspend fun performSale(@Path("merchant_id") merchantId: String, @Body request: TransactionSaleRequestV2): V2Response

    /**
     * Uses the singular account prefix like adjustPreauth, while performSale uses accounts.
     */
    @POST("account/{merchant_id}/credit-card-sales/refunds")
    suspend fun issueCredit(@Path("merchant_id") merchantId: String, @Body request: IssueCreditRequest): IssueCreditResult
}
