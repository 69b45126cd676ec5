/*
 * Declares one Retrofit call that puts a new customer-facing display logo into merchant settings.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.settings.MerchantSettingsDataModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface SettingsProxyRetrofitApi : RetrofitService {
    /**
     * Wrapped in Response, so an error status returns instead of throwing.
     */
    @PUT("accounts/{merchantId}/settings")
    suspend fun updateCustomerFacingDisplayLogo(@Path("merchantId") merchantId: Long, @Body request: UpdateCustomerFacingDisplayLogoRequest): Response<MerchantSettingsDataModel>
}
