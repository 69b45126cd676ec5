package com.jalrorex.api.helpers;

import com.jalrorex.data.network.retrofit.RetrofitService;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit endpoint written as a Kotlin suspend function. The continuation parameter and Object
 * return type are how such a function appears from Java.
 */
public interface SharingApi extends RetrofitService {

    /**
     * Shares a digital receipt.
     *
     * @param accountId Id of an account
     * @param request Request parameters
     * @return API response
     */
    @POST("account/{accountId}/transaction-receipts/send-receipt")
    @Nullable
    Object shareReceipt(@Path("accountId") long accountId,
            @Body @NotNull ShareReceiptRequest request, @NotNull Continuation<? super Response<ShareReceiptResponse>> continuation);

}
