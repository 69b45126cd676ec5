package com.jalrorex.data.ebt

import com.jalrorex.data.network.retrofit.RetrofitService
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Retrofit service for EBT requests. */
interface EbtService : RetrofitService {
    /**
     * Posts a balance inquiry; the id in the path is the token the caller passes.
     */
    @POST("account/{id}/ebt/inquiry")
    suspend fun getBalance(@Path("id") token: String, @Body balanceRequest: BalanceRequest): BalanceResponse
}
