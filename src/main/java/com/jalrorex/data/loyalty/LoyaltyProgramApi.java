package com.jalrorex.data.loyalty;

import com.jalrorex.data.network.retrofit.RetrofitService;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoyaltyProgramApi extends RetrofitService {
   /**
    * Suspend call; the Response wrapper lets callers read the HTTP status, which is compared
    * against the codes in LoyaltyProgramKt.
    */
   @POST("accounts/{accountId}/loyalty")
   @Nullable
   Object postDiscountCodeVerification(@Path("accountId") long accountId, @Body @NotNull LoyaltyDiscountCodeVerificationRequest body, @NotNull Continuation<? super Response<LoyaltyDiscountCodeVerificationResponse>> continuation);
}
