/*
 * Fetches an analytics comparison between the current date range and a previous one for the
 * current merchant. All five values are packed into the repository's comparison parameter object,
 * and its Try result is returned.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsAnalyticsComparison
import com.jalrorex.domain.util.Try

class GetReportsAnalyticsComparisonUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
) : SuspendUseCase<GetReportsAnalyticsComparisonUseCaseParams, Try<ReportsAnalyticsComparison>> {

    override suspend fun run(
        params: GetReportsAnalyticsComparisonUseCaseParams
    ): Try<ReportsAnalyticsComparison> {
        // Reads the nullable provider value, so a missing merchant yields an empty merchantId
        // rather than stopping the call.
        params.merchantId = merchantIdProvider.merchantNabPk?.toString() ?: ""

        return repo.getReportsAnalyticsComparison(
            NativeReportsRepository.ReportsAnalyticsParamsComparisonParams(
                params.merchantId, params.startDateAndTime, params.endDateAndTime,
                params.previousStartDate, params.previousEndDate
            )
        )
    }
}
