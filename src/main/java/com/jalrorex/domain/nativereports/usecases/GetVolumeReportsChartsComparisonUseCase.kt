/*
 * Fetches volume chart data for the current merchant, comparing a current range with a previous
 * one for the given timePeriod. run writes the merchant id onto params and forwards six strings to
 * the repository.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.domain.util.Try

class GetVolumeReportsChartsComparisonUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider
) : SuspendUseCase<GetVolumeReportsChartsComparisonUseCaseParams, Try<ReportsVolumeCharts>> {
    override suspend fun run(params: GetVolumeReportsChartsComparisonUseCaseParams): Try<ReportsVolumeCharts> {
        params.merchantId = merchantIdProvider.requireMerchantNabPk.toString()
        // All six arguments are Strings passed by position, so swapping two date fields would
        // still compile.
        return repo.getVolumeReportsChartsComparison(
            params.merchantId, params.startDateAndTime, params.endDateAndTime,
            params.previousStartDate, params.previousEndDate, params.timePeriod
        )
    }
}
