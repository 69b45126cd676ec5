/*
 * Declares the Retrofit calls that upload and read an account's registered printers.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.kitchenprinter.KitchenPrinterDataModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface QsrPrintersRetrofitApi : RetrofitService {
    /**
     * Response<Any> keeps the status. The account id is nullable here, while the read call takes a
     * plain Long.
     */
    @PUT("accounts/{accountId}/printers")
    suspend fun sendPrinters(@Path("accountId") accountId: Long?, @Body request: UploadPrintersRequest): Response<Any>

    @GET("accounts/{accountId}/printers")
    suspend fun getRegisteredPrinters(@Path("accountId") accountId: Long): KitchenPrinterDataModel
}
