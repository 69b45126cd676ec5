package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.kitchendisplay.KdsDataModel;
import com.jalrorex.data.kitchendisplay.UploadKitchenRequest;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UploadKdsService extends RetrofitService {
   /**
    * Upload and fetch share one path and differ only by the HTTP method.
    */
   @PUT("/accounts/{mea_id}/kds")
   @Nullable
   Object uploadKitchenDisplay(@Path("mea_id") @NotNull String meaId, @Body @NotNull UploadKitchenRequest request, @NotNull Continuation<? super Response<Object>> continuation);

   @GET("/accounts/{mea_id}/kds")
   @Nullable
   Object getRegisteredKds(@Path("mea_id") @NotNull String meaId, @NotNull Continuation<? super KdsDataModel> continuation);
}
