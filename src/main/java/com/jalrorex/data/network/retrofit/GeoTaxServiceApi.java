package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.common.GeoTaxResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GeoTaxServiceApi extends RetrofitService {
   /**
    * The query keys are lat and long; coordinates are sent as strings, so their format is set by
    * the caller.
    */
   @GET("account/{merchant_id}/geotax")
   @Nullable
   Object fetchGeoTaxRates(@Path("merchant_id") @NotNull String merchantId, @Query("lat") @NotNull String latitude, @Query("long") @NotNull String longitude, @NotNull Continuation<? super GeoTaxResponse> continuation);
}
