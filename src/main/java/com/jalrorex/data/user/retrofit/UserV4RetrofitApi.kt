/*
 * Posts a frictionless-PIN sign-in request to token/fetch and returns the reply as an untyped map.
 */
package com.jalrorex.data.user.retrofit

import com.jalrorex.data.network.retrofit.RetrofitService
import retrofit2.http.Body
import retrofit2.http.POST

interface UserV4RetrofitApi : RetrofitService {
    @POST("token/fetch")
    suspend fun loginFrictionlessPin(@Body req: LoginFrictionlessPinRequest): Map<String, Any>
}
