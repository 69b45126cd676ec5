package com.jalrorex.data.ebt;

import com.jalrorex.data.network.retrofit.RetrofitService;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Retrofit service for EBT requests. */
public interface EbtService extends RetrofitService {
    /**
     * A suspend function seen from Java: the result arrives through the continuation, and the
     * Object return may be the coroutine suspension marker.
     */
    @Nullable
    @POST("account/{id}/ebt/inquiry")
    Object getBalance(
        @Path("id") @NotNull String token,
        @Body @NotNull BalanceRequest balanceRequest,
        @NotNull Continuation<? super BalanceResponse> continuation);
}
