/*
 * Declares suspending Retrofit calls that all go to the same merchant images endpoint and differ
 * only in the query they send. Each call returns the parsed list of image records.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.domain.images.ImageDataResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ImageRetrofitApi : RetrofitService {

    @GET("merchant-accounts/{merchantId}/images")
    suspend fun fetchCustomLogo(
        @Path("merchantId") merchantId: Long,
        @Query("include-customer-logo") includeCustomerLogo: Boolean = true
    ): List<ImageDataResponse>

    @GET("merchant-accounts/{merchantId}/images")
    suspend fun fetchLogo(
        @Path("merchantId") merchantId: Long,
        @Query("include-logo") includeLogo: Boolean = true
    ): List<ImageDataResponse>

    /**
     * The sale filter has no default, so every caller must pass the id.
     */
    @GET("merchant-accounts/{merchantId}/images")
    suspend fun getSignature(
        @Path("merchantId") merchantId: Long,
        @Query("credit-card-sales[]") creditCardSales: Long
    ): List<ImageDataResponse>
}
