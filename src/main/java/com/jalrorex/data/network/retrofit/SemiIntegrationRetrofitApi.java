package com.jalrorex.data.network.retrofit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

public interface SemiIntegrationRetrofitApi extends RetrofitService {
    /**
     * The Response wrapper lets the caller check the status even when the body is empty.
     */
    @DELETE("accounts/{mea_id}/notifications/{push_id}")
    @Nullable
    Object cancelNotification(@Path("mea_id") @NotNull String meaId, @Path("push_id") @NotNull String pushId, @NotNull Continuation<? super Response<Object>> continuation);
}
