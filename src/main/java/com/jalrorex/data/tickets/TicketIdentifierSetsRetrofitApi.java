package com.jalrorex.data.tickets;

import com.jalrorex.data.network.retrofit.RetrofitService;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Loads the ticket identifier sets for one merchant, keyed by its numeric merchantPk.
 */
public interface TicketIdentifierSetsRetrofitApi extends RetrofitService {
    /**
     * Relative path; an empty list is a valid result for a merchant with no sets.
     */
    @GET("merchant-accounts/{merchantPk}/identifiers/sets")
    @Nullable
    Object getIdentifierSets(
            @Path("merchantPk") long merchantPk,
            @NotNull Continuation<? super List<TicketIdentifierSetDataModel>> completion
    );
}
