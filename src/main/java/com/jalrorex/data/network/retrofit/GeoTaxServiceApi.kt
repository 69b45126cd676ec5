/*
 * Fetches a merchant's tax rates for a location over Retrofit.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.common.GeoTaxResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface GeoTaxServiceApi : RetrofitService {
    /**
     * Coordinates are sent as strings in the lat and long query parameters.
     */
    @GET("account/{merchant_id}/geotax")
    suspend fun fetchGeoTaxRates(@Path("merchant_id") merchantId: String, @Query("lat") latitude: String, @Query("long") longitude: String): GeoTaxResponse
}
