/*
 * Fetches adjust-tip transactions from the transaction service on a background task and passes the
 * list to the callback, between taskStart and taskComplete.
 */
package com.jalrorex.tasks.transaction

import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import org.koin.java.KoinJavaComponent

class AllAdjustTipTransactionsTask(
    private val callBack: TaskCallBackWithResponse,
    private val transactionService: ITransactionServiceCore
) : NabAsyncTask<Void?, Void?, List<TransactionInfo>>() {
    private val connectivityVerifier: ConnectivityVerifier = KoinJavaComponent.get(
        ConnectivityVerifier::class.java
    )

    override fun onPreExecute() {
        super.onPreExecute()
        callBack.taskStart()
    }

    override fun doInNabAppBackground(): List<TransactionInfo> {
        // When offline, returns an empty list without calling the service.
        if (!connectivityVerifier.isConnectedToInternet) return listOf()

        // If the service returns null, this line throws instead of passing null on.
        return transactionService.getAdjustTipsTransactions(false)!!
    }

    override fun onPostExecute(list: List<TransactionInfo>?) {
        super.onPostExecute(list)
        // The list is delivered before taskComplete is signalled.
        callBack.handleResponse(list)
        callBack.taskComplete()
    }
}
