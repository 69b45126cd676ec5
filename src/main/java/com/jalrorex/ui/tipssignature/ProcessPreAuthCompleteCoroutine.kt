/*
 * Passes a pre-auth completion request to the activity's sale service and returns its transaction
 * response, which may be null.
 */
package com.jalrorex.ui.tipssignature

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.PreAuthCompleteRequest

/**
 * Process pre-auth complete coroutine
 */
suspend fun ProcessPreAuthCompleteCoroutine(
    activity: BaseTipsSignActivity,
    request: PreAuthCompleteRequest,
): TransactionResponse? {
    return activity.saleService.processPreAuthComplete(request)
}
