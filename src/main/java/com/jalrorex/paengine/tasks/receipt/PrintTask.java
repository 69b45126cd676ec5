/*
 * Prints through a single task. After the optional callback's taskStart, the background step
 * passes context, transaction, receipt, option info and ticket tab to a target. The target is the
 * given printer, or the default printers of a Koin-resolved IPrinterApi when the printer is null.
 * The returned Boolean reaches the callback's handleResponse and then taskComplete. The three
 * constructors differ only in which fields they fill, and any left out stay null and are forwarded
 * as null.
 */
package com.jalrorex.paengine.tasks.receipt;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.model.Printer;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.printer.interfaces.IPrinterApi;
import com.jalrorex.printer.model.ReceiptOptionInfo;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

/**
 * This should be used whenever anything needs to be printed.
 */
public class PrintTask extends NabAsyncTask<Void, Void, Boolean> {
    private Context context;
    private TaskCallBackWithResponse callBack;
    private Printer printer;
    private ReceiptTransaction transaction;
    private Receipt receipt;
    private ReceiptOptionInfo optionInfo;
    private TicketTab ticketTab;

    /**
     * Leaves transaction, receipt and ticket tab null, so the print call receives only context,
     * printer choice and option info alongside three nulls.
     */
    public PrintTask(Context context, TaskCallBackWithResponse callBack, Printer printer, ReceiptOptionInfo optionInfo) {
        this.context = context;
        this.callBack = callBack;
        this.printer = printer;
        this.optionInfo = optionInfo;
    }
    
    public PrintTask(Context context, TaskCallBackWithResponse callBack, Printer printer, @Nullable ReceiptTransaction transaction, Receipt receipt, ReceiptOptionInfo optionInfo) {
        this.context = context;
        this.callBack = callBack;
        this.printer = printer;
        this.transaction = transaction;
        this.receipt = receipt;
        this.optionInfo = optionInfo;
    }
    
    public PrintTask(Context context, TaskCallBackWithResponse callBack, Printer printer, ReceiptTransaction transaction,
            Receipt receipt, TicketTab ticketTab, ReceiptOptionInfo optionInfo) {
        this.context = context;
        this.callBack = callBack;
        this.printer = printer;
        this.transaction = transaction;
        this.receipt = receipt;
        this.ticketTab = ticketTab;
        this.optionInfo = optionInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callBack != null) {
            callBack.taskStart();
        }
    }

    @Override
    protected Boolean doInNabAppBackground() throws Exception {
        // Both branches forward the same five values in the same order and differ only in target,
        // so a null printer means whatever defaults IPrinterApi prints to.
        if (this.printer == null) {
            IPrinterApi printerApi = KoinJavaComponent.get(IPrinterApi.class);
            return printerApi.printToDefaultPrinters(this.context, this.transaction, this.receipt, this.optionInfo,
                    this.ticketTab);
        }
        return printer.print(this.context, this.transaction, this.receipt, this.optionInfo, ticketTab);
    }

    @Override
    protected void onPostExecute(Boolean response) {
        super.onPostExecute(response);
        // The callback is optional. When present it gets the result before taskComplete, so a
        // listener can read the outcome before the completion signal.
        if (callBack != null) {
            callBack.handleResponse(response);
            callBack.taskComplete();
        }
    }
}
