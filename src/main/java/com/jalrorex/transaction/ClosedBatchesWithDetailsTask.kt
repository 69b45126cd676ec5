/*
 * Fetches closed batches with their transaction details for the given ids, returning one inner
 * list of TransactionInfo per group. The callback sees taskStart first, then the background fetch,
 * then handleResponse and taskComplete.
 */
package com.jalrorex.transaction

import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import org.koin.java.KoinJavaComponent

class ClosedBatchesWithDetailsTask(
    private val batchIds: Array<Long>,
    private val mCallBack: TaskCallBackWithResponse,
    private val mTransactionService: ITransactionServiceCore
) : NabAsyncTask<Void, Void, List<List<TransactionInfo>>?>() {

    /**
     * Resolved from Koin when the task is constructed, so a ConnectivityVerifier must already be
     * registered.
     */
    private val connectivityVerifier = KoinJavaComponent.get<ConnectivityVerifier>(ConnectivityVerifier::class.java)

    override fun onPreExecute() {
        super.onPreExecute()
        mCallBack.taskStart()
    }

    override fun doInNabAppBackground(): List<List<TransactionInfo>>? {
        // Only contact the server when there is an internet connection
        if (connectivityVerifier.isConnectedToInternet()) {
            // Grab the transactions from the server please
            return mTransactionService.getClosedBatchesWithDetails(batchIds)
        }
        // Without a connection the callback receives null rather than an empty list.
        return null
    }

    override fun onPostExecute(result: List<List<TransactionInfo>>?) {
        super.onPostExecute(result)
        mCallBack.handleResponse(result)
        mCallBack.taskComplete()
    }

}
