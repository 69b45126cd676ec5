package com.jalrorex.paengine.core

import com.jalrorex.paengine.transaction.IPendingTxnRetrieveListener
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

// Forwards the total count of pending offline transactions to the listener, if one was given.
class PendingTxnRetrieveCallBack(private val listener: IPendingTxnRetrieveListener?) :
    TaskCallBackWithResponse {
    override fun handleResponse(response: Any?) {
        // Responses of any other type, including Int counts, are dropped silently, and a null
        // listener simply ignores the count.
        if(response is Long)
            listener?.onPendingTxnRetrieved(response)
    }

    override fun taskStart() {}

    override fun taskComplete() {}

    override fun taskCancelled() {}
}
