/*
 * Sends a void request through the sale service and shortens an Unauthorized error message on the
 * reply before returning it; a null reply is returned unchanged.
 */
package com.jalrorex.ui.transaction.details.usecases

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.domain.base.SuspendUseCase

class ProcessVoidUseCase(
    private val saleService: ISaleService
) : SuspendUseCase<ProcessVoidUseCase.ProcessVoidParams, TransactionResponse?> {
    data class ProcessVoidParams(
        val voidRequest: VoidRequest
    )

    override suspend fun run(params: ProcessVoidParams): TransactionResponse? {
        val response = saleService.processVoid(params.voidRequest)
        response?.apply { trimUnauthorizedMessage() }
        return response
    }

    private fun TransactionResponse.trimUnauthorizedMessage() {
        // Cuts the message before the first "found" and trims it, so "Unauthorized card found in
        // list" becomes "Unauthorized card"; without "found" the text stays as it is.
        if (this.isErrorMessageExist() && this.errorMessage.startsWith("Unauthorized")) {
            val index = this.errorMessage.indexOf("found")
            if (index >= 0) this.mErrorMessage = this.errorMessage.substring(0, index).trim()
        }
    }
}
