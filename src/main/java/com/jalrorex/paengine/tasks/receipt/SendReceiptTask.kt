/*
 * Runs a receipt share as a task: onPreExecute tells the optional callback the task has started,
 * doInNabAppBackground shares the receipt through the helper using the contacts, transaction,
 * emails and loyalty flag from the params, and onPostExecute hands the result to the callback.
 */
package com.jalrorex.paengine.tasks.receipt

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.ShareReceiptResult
import com.jalrorex.api.helpers.ShareReceiptHelper
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import kotlinx.coroutines.runBlocking

class SendReceiptTask(
  private val receiptTaskParams: SendReceiptTaskParams,
  private val shareReceiptHelper: ShareReceiptHelper
) : NabAsyncTask<Void?, Int?, ShareReceiptResult>() {

  override fun onPreExecute() {
    super.onPreExecute()
    if (receiptTaskParams.callBack != null) {
      receiptTaskParams.callBack.taskStart()
    }
  }

  @Throws(Exception::class)
  override fun doInNabAppBackground(): ShareReceiptResult = runBlocking {
    shareReceiptHelper.shareReceipt(
      receiptTaskParams.contactsList,
      receiptTaskParams.transaction,
      receiptTaskParams.emailList,
      receiptTaskParams.enrollLoyaltyProgram
    )
  }

  override fun onPostExecute(result: ShareReceiptResult) {
    super.onPostExecute(result)
    if (receiptTaskParams.callBack != null) {
      // The response is delivered before taskComplete, so the callback has the result by the time
      // it is told the task finished.
      receiptTaskParams.callBack.handleResponse(result)
      receiptTaskParams.callBack.taskComplete();
    }
  }

  /**
   * Inputs for one share, with a callback that may be null.
   */
  data class SendReceiptTaskParams(
    val callBack: TaskCallBackWithResponse?,
    var transaction: ReceiptTransaction,
    val contactsList: MutableList<String>,
    val emailList: MutableList<String>,
    val offlineTransaction: Boolean,
    val enrollLoyaltyProgram: Boolean? = null
  )
}
