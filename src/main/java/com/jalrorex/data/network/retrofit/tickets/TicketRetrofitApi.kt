/*
 * Declares the Retrofit calls that change the card on a sales receipt, with a separate form for
 * QSR receipts.
 */
package com.jalrorex.data.network.retrofit.tickets

import com.jalrorex.data.network.retrofit.RetrofitService
import com.jalrorex.data.tickets.UpdateCardRequest
import com.jalrorex.data.tickets.UpdateCardResponse
import com.jalrorex.data.tickets.UpdateQsrCardRequest
import com.jalrorex.data.tickets.UpdateQsrCardResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface TicketRetrofitApi : RetrofitService {
    /**
     * Identifies the receipt alone, with no merchant segment, and POSTs to its credit card sales.
     */
    @POST("sales-transaction-receipts/{receiptId}/credit-card-sales")
    suspend fun updateCard(@Path("receiptId") receiptId: Long, @Body request: UpdateCardRequest): UpdateCardResponse

    /**
     * The QSR form PUTs to the receipt under its merchant account.
     */
    @PUT("merchant-accounts/{merchantId}/sales-transaction-receipts/{receiptId}")
    suspend fun updateQsrCard(@Path("merchantId") merchantId: Long, @Path("receiptId") receiptId: Long, @Body request: UpdateQsrCardRequest): UpdateQsrCardResponse
}
