/*
 * Fetches product sales reports for the current merchant over the date range in the params. The
 * merchant id comes from the provider, and the repository's Try is returned unchanged.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsProductSalesReports
import com.jalrorex.domain.util.Try

class GetProductSalesReportsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
) : SuspendUseCase<GetProductSalesReportsUseCaseParams, Try<ReportsProductSalesReports>> {

    override suspend fun run(
        params: GetProductSalesReportsUseCaseParams
    ): Try<ReportsProductSalesReports> {
        // Overwrites any caller-supplied merchantId with requireMerchantNabPk as text, mutating
        // the shared params object in place.
        params.merchantId = merchantIdProvider.requireMerchantNabPk.toString()

        return repo.getProductSalesReports(params.merchantId, params.startDateAndTime, params.endDateAndTime)
    }
}
