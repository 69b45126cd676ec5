/*
 * Declares the Retrofit calls that fetch payment processing settings and the settings changed
 * between two sync timestamps.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.settings.DeltaSyncDataModel
import com.jalrorex.data.settings.SettingsDataModel
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SettingsRetrofitApi : RetrofitService {
    @GET("merchant-accounts/{id}/payment-processing-settings")
    suspend fun paymentProcessingSettings(@Path("id") id: Long): SettingsDataModel

    /**
     * Both timestamps are path segments, from then to. sync-mode goes as a query parameter.
     */
    @GET("merchant-accounts/{id}/mobile-delta-data/{from}/{to}")
    suspend fun settingsDeltaSync(@Path("id") id: Long, @Path("from") lastSyncTimestamp: String, @Path("to") newSyncTimestamp: String, @Query("sync-mode") syncMode: String): DeltaSyncDataModel
}
