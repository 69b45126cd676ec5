package com.jalrorex.data.network.retrofit;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ResetPasswordRetrofitApi extends RetrofitService {
    /**
     * Sends no auth or account id in the path; the request body alone says which user the link is
     * for.
     */
    @POST("users/forgot-password")
    @Nullable
    Object sendLink(@Body @NotNull ResetPasswordRequest request, @NotNull Continuation<? super ResetPasswordResponse> continuation);
}
