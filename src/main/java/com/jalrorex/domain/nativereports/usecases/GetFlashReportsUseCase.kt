/*
 * Fetches flash reports for the current merchant over the date range in the params. The merchant
 * id comes from the provider, and the repository's Try is passed straight back to the caller.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsFlashReports
import com.jalrorex.domain.util.Try

class GetFlashReportsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
) : SuspendUseCase<GetFlashReportsUseCaseParams, Try<ReportsFlashReports>> {

    override suspend fun run(
        params: GetFlashReportsUseCaseParams
    ): Try<ReportsFlashReports> {
        // Replaces any merchantId the caller supplied with requireMerchantNabPk as a string.
        // Because the params object is mutated, the caller's instance holds this id once run has
        // been called.
        params.merchantId = merchantIdProvider.requireMerchantNabPk.toString()

        return repo.getFlashReports(params.merchantId, params.startDateAndTime, params.endDateAndTime)
    }
}
