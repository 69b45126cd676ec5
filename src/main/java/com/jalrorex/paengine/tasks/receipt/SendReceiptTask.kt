package com.jalrorex.paengine.tasks.receipt

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.ShareReceiptResponse
import com.jalrorex.api.helpers.ShareReceiptHelper
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse

class SendReceiptTask(
  private val receiptTaskParams: SendReceiptTaskParams,
  private val shareReceiptHelper: ShareReceiptHelper
) : NabAsyncTask<Void?, Int?, ShareReceiptResponse>() {

  override fun onPreExecute() {
    super.onPreExecute()
    // The callback is optional; with no callback the receipt is still sent.
    if (receiptTaskParams.callBack != null) {
      receiptTaskParams.callBack.taskStart()
    }
  }

  @Throws(Exception::class)
  override fun doInNabAppBackground(): ShareReceiptResponse {
    return shareReceiptHelper.sendReceipt(
      receiptTaskParams.contactsList,
      receiptTaskParams.transaction,
      receiptTaskParams.emailList,
      receiptTaskParams.enrollLoyaltyProgram
    )
  }

  override fun onPostExecute(result: ShareReceiptResponse) {
    super.onPostExecute(result)
    // handleResponse runs before taskComplete, so listeners see the response before completion is
    // signalled.
    if (receiptTaskParams.callBack != null) {
      receiptTaskParams.callBack.handleResponse(result)
      receiptTaskParams.callBack.taskComplete();
    }
  }

  data class SendReceiptTaskParams(
    val callBack: TaskCallBackWithResponse?,
    var transaction: ReceiptTransaction,
    val contactsList: MutableList<String>,
    val emailList: MutableList<String>,
    val offlineTransaction: Boolean,
    val enrollLoyaltyProgram: Boolean? = null
  )
}
