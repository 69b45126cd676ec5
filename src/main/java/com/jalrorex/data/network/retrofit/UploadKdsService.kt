/*
 * Declares the Retrofit calls that upload an account's kitchen display setup and read the
 * registered displays back.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.kitchendisplay.KdsDataModel
import com.jalrorex.data.kitchendisplay.UploadKitchenRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface UploadKdsService : RetrofitService {
    /**
     * Upload and read share one path: PUT writes and GET reads.
     */
    @PUT("/accounts/{mea_id}/kds")
    suspend fun uploadKitchenDisplay(@Path("mea_id") meaId: String, @Body request: UploadKitchenRequest): Response<Any>

    @GET("/accounts/{mea_id}/kds")
    suspend fun getRegisteredKds(@Path("mea_id") meaId: String): KdsDataModel
}
