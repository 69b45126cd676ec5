/*
 * Declares a Retrofit call that fetches the identifier sets of one merchant account, with
 * merchantPk filling the path placeholder.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.network.retrofit.RetrofitService
import com.jalrorex.data.settings.IdentifierSetDataModel
import retrofit2.http.GET
import retrofit2.http.Path

interface TicketIdentifierSetsRetrofitApi : RetrofitService {
    @GET("merchant-accounts/{merchantPk}/identifiers/sets")
    suspend fun getIdentifierSets(@Path("merchantPk") merchantPk: Long): List<IdentifierSetDataModel>
}
