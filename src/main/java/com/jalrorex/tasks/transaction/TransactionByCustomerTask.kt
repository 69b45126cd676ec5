/*
 * Loads a customer's transactions on a background task and always hands the callback a non-null
 * list, between taskStart and taskComplete.
 */
package com.jalrorex.tasks.transaction

import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

class TransactionByCustomerTask(
    private val callback: TaskCallBackWithResponse,
    private val transactionService: ITransactionServiceCore,
    private val customerId: Long,
    private val includeAll: Boolean
) : NabAsyncTask<Void?, Void?, List<TransactionInfo>>() {

    override fun onPreExecute() {
        callback.taskStart()
        super.onPreExecute()
    }

    override fun doInNabAppBackground(): List<TransactionInfo> {
         // If the service is not an ITransactionService, the safe cast yields null and an empty
         // list is returned without a query.
         val service = transactionService as? ITransactionService
         return service?.getTransactionsForCustomer(customerId, includeAll) ?: emptyList()
    }

    override fun onPostExecute(list: List<TransactionInfo>?) {
        // A null result is replaced by an empty list.
        callback.handleResponse(list ?: emptyList<TransactionInfo>())
        callback.taskComplete()
    }
}
