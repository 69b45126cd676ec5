/*
 * Downloads a product flash sales report PDF for the current merchant, using the date range and
 * download type in the params. The repository's Try result is returned without change. The
 * merchant id is taken from the provider when the download runs.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsProductFlashPdfFile
import com.jalrorex.domain.util.Try

class DownloadProductFlashSalesReportsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
) : SuspendUseCase<DownloadProductFlashReportsUseCaseParams, Try<ReportsProductFlashPdfFile>> {

    override suspend fun run(
        params: DownloadProductFlashReportsUseCaseParams
    ): Try<ReportsProductFlashPdfFile> {
        // Overwrites any merchantId the caller set with requireMerchantNabPk as text. The params
        // object is changed in place, so the caller sees the new value afterwards.
        params.merchantId = merchantIdProvider.requireMerchantNabPk.toString()

        // Argument order is type, merchant, start, end.
        return repo.downloadProductFlashSalesReports(
            params.type, params.merchantId, params.startDateAndTime, params.endDateAndTime
        )
    }
}
