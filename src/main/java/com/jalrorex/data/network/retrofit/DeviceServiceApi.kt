/*
 * Declares one Retrofit call that unregisters an employee's device.
 */
package com.jalrorex.data.network.retrofit

import kotlin.Unit
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Path

interface DeviceServiceApi : RetrofitService {
    /**
     * Response<Unit> gives the caller the status without parsing a body.
     */
    @DELETE("/accounts/{mea_id}/employees/{user_id}/devices/{device_id}")
    suspend fun unRegisterDevice(@Path("mea_id") meaId: String, @Path("user_id") userId: String, @Path("device_id") deviceId: String): Response<Unit>
}
