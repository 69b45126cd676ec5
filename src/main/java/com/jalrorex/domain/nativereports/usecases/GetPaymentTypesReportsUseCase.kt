/*
 * Fetches payment type reports for the current merchant over the date range in the params. The
 * repository's Try result is returned as is.
 */
package com.jalrorex.domain.nativereports.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsPaymentTypes
import com.jalrorex.domain.util.Try

class GetPaymentTypesReportsUseCase(
    private val repo: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
) : SuspendUseCase<GetPaymentTypesReportsUseCaseParams, Try<ReportsPaymentTypes>> {

    override suspend fun run(
        params: GetPaymentTypesReportsUseCaseParams
    ): Try<ReportsPaymentTypes> {
        // Unlike the flash and product sales use cases, this reads the nullable merchantNabPk.
        // When that value is null, merchantId becomes an empty string and the request still goes
        // to the repository.
        params.merchantId = merchantIdProvider.merchantNabPk?.toString() ?: ""

        return repo.getPaymentTypesReports(params.merchantId, params.startDateAndTime, params.endDateAndTime)
    }
}
