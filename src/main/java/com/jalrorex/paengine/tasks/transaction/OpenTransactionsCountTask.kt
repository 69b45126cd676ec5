/*
 * Reads the number of open transactions from the transaction service on a background thread and
 * hands that count to the callback.
 */
package com.jalrorex.paengine.tasks.transaction

import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

class OpenTransactionsCountTask(
    private val callBack: TaskCallBackWithResponse,
    private val transactionService: ITransactionServiceCore
) : NabAsyncTask<Void, Void, Long>() {
    override fun onPreExecute() {
        super.onPreExecute()
        callBack.taskStart()
    }
    override fun doInNabAppBackground(): Long {
        return transactionService.openTransactionsCount
    }

    override fun onPostExecute(aLong: Long) {
        super.onPostExecute(aLong)
        // Completion is signalled before the count is handled, the reverse of the order in the
        // batch close print task.
        callBack.taskComplete()
        callBack.handleResponse(aLong)
    }
}
