/*
 * Prints a batch close report on a background thread and passes the printing result to the
 * callback. The callback's taskStart comes before the work, and handleResponse then taskComplete
 * come after it.
 */
package com.jalrorex.paengine.tasks.receipt

import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import org.koin.java.KoinJavaComponent

class PrintBatchCloseReportTask(
    private val printRequest: PrintRequest,
    private val callBack: TaskCallBackWithResponse
) : NabAsyncTask<Void?, Void?, Boolean?>() {
    override fun onPreExecute() {
        super.onPreExecute()
        callBack.taskStart()
    }

    override fun doInNabAppBackground(): Boolean? {
        return when (printRequest.printer) {
            // With no printer set on the request, the printer API is taken from Koin and the
            // report goes to the default printers. Otherwise the request's own printer prints it.
            null -> {
                val printerApi: IPrinterApi = KoinJavaComponent.getKoin().get()
                printerApi.printToDefaultPrinters(printRequest)
            }

            else -> printRequest.printer.print(printRequest)
        }
    }

    override fun onPostExecute(b: Boolean?) {
        super.onPostExecute(b)
        callBack.handleResponse(b)
        callBack.taskComplete()
    }
}
