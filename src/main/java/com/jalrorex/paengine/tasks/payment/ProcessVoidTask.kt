/*
 * Sends a void request to the sale service on a background thread and shortens an Unauthorized
 * error message in the returned response. The response then goes to the optional callback once the
 * task finishes.
 */
package com.jalrorex.paengine.tasks.payment

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

class ProcessVoidTask(
    private val voidRequest: VoidRequest, saleService: ISaleService,
    mCallBack: TaskCallBackWithResponse?
) : AbstractPaymentTask() {

    init {
        mSaleService = saleService
        this.mCallBack = mCallBack
    }

    override fun doInNabAppBackground(): TransactionResponse? = processVoidRequest(mSaleService, voidRequest)
    override fun onPostExecute(response: TransactionResponse?) {
            // With no callback the result is dropped. Otherwise completion is signalled before the
            // response, which may be null, is handled.
            mCallBack?.let {
                it.taskComplete()
                it.handleResponse(response)
            }
    }

    companion object {
        fun processVoidRequest(
            saleService: ISaleService,
            request: VoidRequest
        ): TransactionResponse? {
            val response = saleService.processVoid(request)
            // A null response is returned as is. Otherwise its error message is edited in place
            // before the response is returned.
            response?.let { sanitizeErrorMessageIfNeeded(it) }
            return response
        }

        /**
         * Cuts an "Unauthorized" error message down to the text before "found".
         */
        fun sanitizeErrorMessageIfNeeded(response: TransactionResponse) {
            if (response.isErrorMessageExist) {
                if (response.errorMessage.startsWith("Unauthorized")) {
                    val index = response.errorMessage.indexOf("found")
                    // Without "found" the message stays whole; "Unauthorized card found" becomes
                    // "Unauthorized card", with the trailing space removed by trim.
                    if (index >= 0) {
                        response.mErrorMessage = response.errorMessage.substring(0, index).trim()
                    }
                }
            }
        }
    }
}
