/*
 * Opens a cash drawer as a task. The pre-execute hook signals start to an optional callback. The
 * background step then opens the drawer of the set printer, or asks a Koin-resolved IPrinterApi to
 * open its default drawers when no printer is set. The Boolean outcome goes to the callback,
 * followed by taskComplete. Printer and callback come from constructors or setters, and setters
 * must be called before execution, since the fields are read only when the task runs.
 */
package com.jalrorex.paengine.tasks.printer;

import com.jalrorex.api.model.Printer;
import com.jalrorex.printer.interfaces.IPrinterApi;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

import org.koin.java.KoinJavaComponent;

/**
 * Opens the cash drawer of the given printer, or the default cash drawers when no printer is set.
 */
public class OpenCashDrawerTask extends NabAsyncTask<Void, Integer, Boolean> {
    /**
     * Optional: every use is null-guarded, so the task also runs with no listener at all.
     */
    private TaskCallBackWithResponse callBack;
    private Printer printer;


    public OpenCashDrawerTask() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callBack != null) {
            callBack.taskStart();
        }
    }

    public void setCallBack(TaskCallBackWithResponse callBack) {
        this.callBack = callBack;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public OpenCashDrawerTask(TaskCallBackWithResponse callBack) {
        this.callBack = callBack;
    }

    public OpenCashDrawerTask(Printer printer, TaskCallBackWithResponse callBack) {
        this.callBack = callBack;
        this.printer = printer;
    }

    @Override
    protected Boolean doInNabAppBackground() throws Exception {
        // A null printer selects the default drawers instead of failing.
        if (this.printer == null) {
            IPrinterApi printerApi = KoinJavaComponent.get(IPrinterApi.class);
            return printerApi.openDefaultCashDrawers();
        }
        return printer.openCashDrawer();
    }

    @Override
    protected void onPostExecute(Boolean response) {
        super.onPostExecute(response);
        if (callBack != null) {
            callBack.handleResponse(response);
            callBack.taskComplete();
        }
    }
}
