package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.settings.DeltaSyncDataModel;
import com.jalrorex.data.settings.SettingsDataModel;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SettingsRetrofitApi extends RetrofitService {
    @GET("merchant-accounts/{id}/payment-processing-settings")
    @Nullable
    Object paymentProcessingSettings(@Path("id") long id, @NotNull Continuation<? super SettingsDataModel> continuation);

    /**
     * Both timestamps are path segments, so any characters in them that are not allowed in a path
     * are encoded by Retrofit.
     */
    @GET("merchant-accounts/{id}/mobile-delta-data/{from}/{to}")
    @Nullable
    Object settingsDeltaSync(@Path("id") long id, @Path("from") @NotNull String lastSyncTimestamp, @Path("to") @NotNull String newSyncTimestamp, @Query("sync-mode") @NotNull String syncMode, @NotNull Continuation<? super DeltaSyncDataModel> continuation);
}
