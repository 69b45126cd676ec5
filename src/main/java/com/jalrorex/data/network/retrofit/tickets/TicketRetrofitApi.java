package com.jalrorex.data.network.retrofit.tickets;

import com.jalrorex.data.network.retrofit.RetrofitService;
import com.jalrorex.data.tickets.UpdateCardRequest;
import com.jalrorex.data.tickets.UpdateCardResponse;
import com.jalrorex.data.tickets.UpdateQsrCardRequest;
import com.jalrorex.data.tickets.UpdateQsrCardResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit calls that update the card on a sales receipt. Paths are relative, so they are resolved
 * against the base URL's path.
 */
public interface TicketRetrofitApi extends RetrofitService {

    /**
     * Adds a credit card sale to an existing receipt; the id is a long placed directly in the
     * path.
     */
    @POST("sales-transaction-receipts/{receiptId}/credit-card-sales")
    @Nullable
    public Object updateCard(
            @Path("receiptId") long receiptId,
            @Body @NotNull UpdateCardRequest request,
            @NotNull Continuation<? super UpdateCardResponse> completion
    );

    /**
     * QSR variant, a PUT on the receipt itself that needs both the merchant and receipt ids in the
     * path.
     */
    @PUT("merchant-accounts/{merchantId}/sales-transaction-receipts/{receiptId}")
    @Nullable
    public Object updateQsrCard(
            @Path("merchantId") long merchantId,
            @Path("receiptId") long receiptId,
            @Body @NotNull UpdateQsrCardRequest request,
            @NotNull Continuation<? super UpdateQsrCardResponse> completion
    );
}
