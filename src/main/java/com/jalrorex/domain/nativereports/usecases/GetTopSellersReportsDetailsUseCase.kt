/*
 * Fetches top-sellers detail data for one date range for the current merchant. It writes the
 * provider's merchant id onto the param, builds the repository request from it, and returns the
 * repository's Try unchanged.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.domain.util.Try

class GetTopSellersReportsDetailsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider
) : SuspendUseCase<GetTopSellersReportsDetailsUseCaseParam, Try<ReportsTopSellersDetails>> {
    override suspend fun run(param: GetTopSellersReportsDetailsUseCaseParam): Try<ReportsTopSellersDetails> {
        // Mutates the caller's param. Its equals ignores merchantId, so writing the id here does
        // not change the param's equality or hash.
        param.merchantId = merchantIdProvider.requireMerchantNabPk.toString()
        return repo.getTopSellersReportsDetails(
            NativeReportsRepository.TopSellersReportsDetailsParams(
                param.merchantId, param.startDateAndTime, param.endDateAndTime
            )
        )
    }
}
