/*
 * Runs a batch close request for the given batch ids as a NabAsyncTask. The callback is told the
 * task started, then the background step calls getBatchClose only when online, and the string
 * result goes to handleResponse followed by taskComplete.
 */
package com.jalrorex.transaction

import com.jalrorex.api.interfaces.ITransactionServiceCore
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import org.koin.java.KoinJavaComponent

class BatchCloseTask(
    private val batchIds: Array<Long>,
    private val mCallBack: TaskCallBackWithResponse,
    private val mTransactionService: ITransactionServiceCore,
) : NabAsyncTask<Void, Void, String>() {

    private val connectivityVerifier = KoinJavaComponent.get<ConnectivityVerifier>(ConnectivityVerifier::class.java)

    override fun onPreExecute() {
        super.onPreExecute()
        mCallBack?.taskStart()
    }

    override fun doInNabAppBackground(): String? {
        // Only contact the server when there is an internet connection
        if (connectivityVerifier.isConnectedToInternet()) {
            // Ask the server to close the given batches
            return mTransactionService?.getBatchClose(batchIds)
        }
        // Offline, no request is made and handleResponse later receives null.
        return null
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // The response is handled before taskComplete, so completion follows the result.
        mCallBack?.handleResponse(result)
        mCallBack?.taskComplete()
    }
}
