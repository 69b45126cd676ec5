package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.common.AddTipRequest;
import com.jalrorex.data.common.AddTipResponse;
import com.jalrorex.data.giftcard.GiftCardBalanceInquiryRequest;
import com.jalrorex.data.giftcard.GiftCardBalanceInquiryResponse;
import com.jalrorex.data.giftcard.GiftCardLoadRequest;
import com.jalrorex.data.giftcard.GiftCardLoadResponse;
import com.jalrorex.data.giftcard.GiftCardRefundRequest;
import com.jalrorex.data.giftcard.GiftCardRefundResponse;
import com.jalrorex.data.giftcard.GiftCardTransactionRequest;
import com.jalrorex.data.giftcard.GiftCardTransactionResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths start with a slash, so they resolve from the host root. Refund, sale and tip all POST to
 * the transactions endpoint, and load and balance inquiry share the giftcards endpoint, so the
 * request body alone decides which operation runs.
 */
public interface GiftCardRetrofitApi extends RetrofitService {
   @POST("/accounts/{merchant_id}/transactions")
   @Nullable
   Object performRefund(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull GiftCardRefundRequest request, @NotNull Continuation<? super GiftCardRefundResponse> continuation);

   @POST("/accounts/{merchant_id}/transactions")
   @Nullable
   Object performSale(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull GiftCardTransactionRequest request, @NotNull Continuation<? super GiftCardTransactionResponse> continuation);

   @POST("/accounts/{merchant_id}/giftcards")
   @Nullable
   Object performLoad(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull GiftCardLoadRequest request, @NotNull Continuation<? super GiftCardLoadResponse> continuation);

   @POST("/accounts/{merchant_id}/giftcards")
   @Nullable
   Object performBalanceInquiry(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull GiftCardBalanceInquiryRequest request, @NotNull Continuation<? super GiftCardBalanceInquiryResponse> continuation);

   @POST("/accounts/{merchant_id}/transactions")
   @Nullable
   Object addTip(@Path("merchant_id") @NotNull String merchantId, @Body @NotNull AddTipRequest request, @NotNull Continuation<? super AddTipResponse> continuation);
}
