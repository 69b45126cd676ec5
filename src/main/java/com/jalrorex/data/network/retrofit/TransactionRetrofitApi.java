package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.common.IssueCreditRequest;
import com.jalrorex.data.common.PreAuthAdjustRequest;
import com.jalrorex.data.common.TransactionSaleRequestV2;
import com.jalrorex.data.common.V2Response;
import com.jalrorex.domain.common.v2.IssueCreditResult;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TransactionRetrofitApi extends RetrofitService {
   /**
    * Mixes singular "account" and plural "accounts" path roots across these calls; each path must
    * match its own endpoint exactly.
    */
   @PATCH("account/{merchant_id}/payment-preauthorizations/{id}/adjust")
   @Nullable
   Object adjustPreauth(@Path("merchant_id") @NotNull String merchantId, @Path("id") @NotNull String id, @Body @NotNull PreAuthAdjustRequest request, @NotNull Continuation<? super Unit> continuation);

   /**
    * Sends the V2 sale request and returns the V2 response model.
    */
   @POST("accounts/{merchant_id}/sales-transaction-receipts")
   @Nullable
   Object performSale(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull TransactionSaleRequestV2 request, @NotNull Continuation<? super V2Response> continuation);

   @POST("account/{merchant_id}/credit-card-sales/refunds")
   @Nullable
   Object issueCredit(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull IssueCreditRequest request, @NotNull Continuation<? super IssueCreditResult> continuation);
}
