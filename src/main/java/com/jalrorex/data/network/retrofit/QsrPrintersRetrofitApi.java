package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.kitchenprinter.KitchenPrinterDataModel;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface QsrPrintersRetrofitApi extends RetrofitService {
   /**
    * PUT replaces the printer list for the account. The id is a nullable Long, and Retrofit
    * rejects a null path value.
    */
   @PUT("accounts/{accountId}/printers")
   @Nullable
   Object sendPrinters(@Path("accountId") @Nullable Long accountId, @Body @NotNull UploadPrintersRequest request, @NotNull Continuation<? super Response<Object>> continuation);

   @GET("accounts/{accountId}/printers")
   @Nullable
   Object getRegisteredPrinters(@Path("accountId") long accountId, @NotNull Continuation<? super KitchenPrinterDataModel> continuation);
}
