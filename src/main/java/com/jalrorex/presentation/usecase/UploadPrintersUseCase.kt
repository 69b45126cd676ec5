/*
 * Reports the merchant's printers to the backend and returns whether the call succeeded. Each
 * printer is first mapped to PrinterInfo. Built-in printers are identified by the device serial
 * number and lose their IP address. The request is then logged and sent with the logged-in
 * merchant's nabPk. Errors thrown during the call are logged and become false.
 */
package com.jalrorex.presentation.usecase

import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.Printer
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.PrinterInfo
import com.jalrorex.data.network.retrofit.QsrPrintersRetrofitApi
import com.jalrorex.data.network.retrofit.UploadPrintersRequest
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.util.DeviceUtil

class UploadPrintersUseCase(
    private val qsrPrintersRetrofitApi: QsrPrintersRetrofitApi,
    private val loginApi: LoginApi,
    private val deviceUtil: DeviceUtil
) : SuspendUseCase<UploadPrintersUseCaseParams, Boolean> {

    companion object {
        private val logTag = UploadPrintersUseCase::class.java.simpleName
    }

    override suspend fun run(params: UploadPrintersUseCaseParams): Boolean {
        // Mapping runs before the try block, so a null identifier throws out of run rather than
        // returning false.
        var request = UploadPrintersRequest(
            printers = mapToPrinterInfo(params.printers)
        )

        NABLog.d(
            logTag,
            "Calling UploadPrintersUseCase with params: $request"
        )

        return try {
            val merchant = loginApi.loggedInMerchant
            // With no logged-in merchant, accountId is passed as null rather than failing early.
            val response = qsrPrintersRetrofitApi.sendPrinters(accountId = merchant?.nabPk, request = request)
            response.isSuccessful
        } catch (e: Throwable) {
            NABLog.e(logTag, "Something went wrong in UploadPrintersUseCase", e)
            false
        }
    }

    private fun mapToPrinterInfo(printers: List<Printer>): List<PrinterInfo> {
        return printers.map {
            val serialNumberOrMacAddress =
                // built-in printers are identified by the device serial number instead of their MAC address
                if (it.isBuiltInPrinter) deviceUtil.getDeviceSerialNumber() else it.macAddress
            PrinterInfo(
                printerId = serialNumberOrMacAddress!!,
                name = it.alias,
                // skip IP address for embedded printers
                ipAddress = if (!it.isBuiltInPrinter) it.ipAddress else null
            )
        }
    }
}
