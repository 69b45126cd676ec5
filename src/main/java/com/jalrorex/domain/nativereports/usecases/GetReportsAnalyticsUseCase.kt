/*
 * Fetches reports analytics for the current merchant over the date range in the params. The
 * merchant id, start and end are wrapped into the repository's ReportsAnalyticsParams, and the
 * resulting Try is returned unchanged.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsAnalytics
import com.jalrorex.domain.util.Try

class GetReportsAnalyticsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
) : SuspendUseCase<GetReportsAnalyticsUseCaseParams, Try<ReportsAnalytics>> {

    override suspend fun run(
        params: GetReportsAnalyticsUseCaseParams
    ): Try<ReportsAnalytics> {
        // Uses the nullable merchantNabPk. A null value becomes an empty merchantId, and the
        // repository is still called with it.
        params.merchantId = merchantIdProvider.merchantNabPk?.toString() ?: ""

        return repo.getReportsAnalytics(
            NativeReportsRepository.ReportsAnalyticsParams(
                params.merchantId, params.startDateAndTime, params.endDateAndTime
            )
        )
    }
}
