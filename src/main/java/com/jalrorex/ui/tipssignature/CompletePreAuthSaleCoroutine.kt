/*
 * Runs the pre-auth completion on the activity's IO dispatcher, between the callback's taskStart
 * and taskComplete, then passes the result to handleResponse.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.PreAuthCompleteRequest
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.util.debug.debugAssert
import kotlinx.coroutines.withContext

/**
 * Completes a pre-auth sale on the IO dispatcher and reports to the callback
 */
suspend fun CompletePreAuthSaleCoroutine(
    callback: TaskCallBackWithResponse?,
    activity: BaseTipsSignActivity,
    request: PreAuthCompleteRequest,
) {
    callback?.taskStart()

    var transactionResponse: TransactionResponse?
    transactionResponse = withContext(activity.dispatchers.io) {
        ProcessPreAuthCompleteCoroutine(activity, request)
    }

    callback?.taskComplete()
    val msg = "Preauth sale should be complete!"
    // The asserted condition holds only when the response is non-null and isCardSale is false, so
    // a null response also fails it.
    debugAssert(!(transactionResponse == null || transactionResponse.isCardSale), msg)
    callback?.handleResponse(transactionResponse)
}
