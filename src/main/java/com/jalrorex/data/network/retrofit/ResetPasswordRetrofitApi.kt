/*
 * Posts a forgot-password request so that a reset link is sent to the given user.
 */
package com.jalrorex.data.network.retrofit

import retrofit2.http.Body
import retrofit2.http.POST

interface ResetPasswordRetrofitApi : RetrofitService {
    @POST("users/forgot-password")
    suspend fun sendLink(@Body request: ResetPasswordRequest): ResetPasswordResponse
}
