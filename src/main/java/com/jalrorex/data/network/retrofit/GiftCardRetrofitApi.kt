/*
 * Declares the Retrofit calls for gift card work under a merchant. Sale, refund and tip posts
 * share the transactions endpoint, and load and balance inquiry share the giftcards endpoint.
 * Calls at one endpoint send the same method and path, so in the request only the body tells the
 * operations apart.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.common.AddTipRequest
import com.jalrorex.data.common.AddTipResponse
import com.jalrorex.data.giftcard.GiftCardBalanceInquiryRequest
import com.jalrorex.data.giftcard.GiftCardBalanceInquiryResponse
import com.jalrorex.data.giftcard.GiftCardLoadRequest
import com.jalrorex.data.giftcard.GiftCardLoadResponse
import com.jalrorex.data.giftcard.GiftCardRefundRequest
import com.jalrorex.data.giftcard.GiftCardRefundResponse
import com.jalrorex.data.giftcard.GiftCardTransactionRequest
import com.jalrorex.data.giftcard.GiftCardTransactionResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface GiftCardRetrofitApi : RetrofitService {
    /**
     * Paths begin with a slash, so Retrofit resolves them from the host root and drops any path
     * segment in the base URL.
     */
    @POST("/accounts/{merchant_id}/transactions")
    suspend fun performRefund(@Path("merchant_id") merchantId: String, @Body request: GiftCardRefundRequest): GiftCardRefundResponse

    @POST("/accounts/{merchant_id}/transactions")
    suspend fun performSale(@Path("merchant_id") merchantId: String, @Body request: GiftCardTransactionRequest): GiftCardTransactionResponse

    @POST("/accounts/{merchant_id}/giftcards")
    suspend fun performLoad(@Path("merchant_id") merchantId: String, @Body request: GiftCardLoadRequest): GiftCardLoadResponse

    @POST("/accounts/{merchant_id}/giftcards")
    suspend fun performBalanceInquiry(@Path("merchant_id") merchantId: String, @Body request: GiftCardBalanceInquiryRequest): GiftCardBalanceInquiryResponse

    @POST("/accounts/{merchant_id}/transactions")
    suspend fun addTip(@Path("merchant_id") merchantId: String, @Body request: AddTipRequest): AddTipResponse
}
