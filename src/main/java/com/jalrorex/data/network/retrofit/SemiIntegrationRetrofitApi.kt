/*
 * Declares one Retrofit call that deletes a push notification for an account.
 */
package com.jalrorex.data.network.retrofit

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Path

interface SemiIntegrationRetrofitApi : RetrofitService {
    @DELETE("accounts/{mea_id}/notifications/{push_id}")
    suspend fun cancelNotification(@Path("mea_id") meaId: String, @Path("push_id") pushId: String): Response<Any>
}
