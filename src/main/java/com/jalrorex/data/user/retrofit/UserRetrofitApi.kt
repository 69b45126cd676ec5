/*
 * Declares suspend Retrofit calls to list a merchant's employees, read one employee's settings and
 * change that employee's frictionless PIN.
 */
package com.jalrorex.data.user.retrofit

import com.jalrorex.data.network.retrofit.RetrofitService
import com.jalrorex.data.user.UpdateFrictionlessPinRequest
import com.jalrorex.domain.user.EmployeeSettings
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserRetrofitApi : RetrofitService {
    @GET("accounts/{merchant_id}/employees")
    suspend fun getEmployees(@Path("merchant_id") merchantId: String): List<EmployeeData>

    @GET("accounts/{merchant_id}/employees/{user_id}")
    suspend fun getEmployeeSettings(@Path("merchant_id") merchantId: String, @Path("user_id") userId: String): EmployeeSettings

    /**
     * PUT to the same path the settings read uses, with the request as the body; the reply is an
     * untyped map.
     */
    @PUT("accounts/{merchant_id}/employees/{user_id}")
    suspend fun updateFrictionlessPin(@Path("merchant_id") merchantId: String, @Path("user_id") userId: String, @Body req: UpdateFrictionlessPinRequest): Map<String, Any>
}
