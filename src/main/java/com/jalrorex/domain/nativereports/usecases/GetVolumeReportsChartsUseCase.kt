/*
 * Fetches volume chart data for one date range and timePeriod for the current merchant, returning
 * the repository's Try unchanged.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.domain.util.Try

class GetVolumeReportsChartsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider
) : SuspendUseCase<GetVolumeReportsChartsUseCaseParams, Try<ReportsVolumeCharts>> {
    override suspend fun run(params: GetVolumeReportsChartsUseCaseParams): Try<ReportsVolumeCharts> {
        // Runs before the repository call, which reads params.merchantId, so any value the caller
        // set is discarded.
        params.merchantId = merchantIdProvider.requireMerchantNabPk.toString()
        return repo.getVolumeReportsCharts(
            params.merchantId, params.startDateAndTime, params.endDateAndTime, params.timePeriod
        )
    }
}
