/*
 * Fetches top-sellers detail data for the current merchant, comparing a current date range with a
 * previous one. run writes the provider's merchant id onto the param, then copies all five fields
 * into the repository's comparison request and returns the repository's Try unchanged.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.domain.util.Try

class GetTopSellersReportsDetailsComparisonUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider
) : SuspendUseCase<GetTopSellersReportsDetailsComparisonUseCaseParam, Try<ReportsTopSellersDetails>> {
    override suspend fun run(param: GetTopSellersReportsDetailsComparisonUseCaseParam): Try<ReportsTopSellersDetails> {
        // Overwrites any merchantId the caller set, which mutates the caller's object. It must run
        // before the request below is built, because that request reads param.merchantId.
        param.merchantId = merchantIdProvider.requireMerchantNabPk.toString()
        // The request takes the strings by position, so the order of the five arguments matters.
        return repo.getTopSellersReportsDetailsComparison(
            NativeReportsRepository.TopSellersReportsDetailsComparisonParams(
                param.merchantId, param.startDateAndTime, param.endDateAndTime,
                param.previousStartDate, param.previousEndDate
            )
        )
    }
}
