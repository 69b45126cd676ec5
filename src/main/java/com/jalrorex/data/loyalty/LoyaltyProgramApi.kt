/*
 * Declares one Retrofit call that posts a loyalty discount code for verification.
 */
package com.jalrorex.data.loyalty

import com.jalrorex.data.network.retrofit.RetrofitService
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface LoyaltyProgramApi : RetrofitService {
    /**
     * Wrapping the result in Response means a non-2xx status returns instead of throwing, and the
     * status is left for the caller to check.
     */
    @POST("accounts/{accountId}/loyalty")
    suspend fun postDiscountCodeVerification(@Path("accountId") accountId: Long, @Body body: LoyaltyDiscountCodeVerificationRequest): Response<LoyaltyDiscountCodeVerificationResponse>
}
