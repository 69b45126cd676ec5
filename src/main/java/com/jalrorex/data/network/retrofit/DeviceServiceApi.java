package com.jalrorex.data.network.retrofit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

public interface DeviceServiceApi extends RetrofitService {
   /**
    * The leading slash makes this path absolute, so it ignores any path part of the base URL.
    */
   @DELETE("/accounts/{mea_id}/employees/{user_id}/devices/{device_id}")
   @Nullable
   Object unRegisterDevice(@Path("mea_id") @NotNull String meaId, @Path("user_id") @NotNull String userId, @Path("device_id") @NotNull String deviceId, @NotNull Continuation<? super Response<Unit>> continuation);
}
