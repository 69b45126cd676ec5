/*
 * Fetches update information off the main thread through the injected service and reports to an
 * optional callback: taskStart before the work, then taskComplete and handleResponse with the
 * fetched result.
 */
package com.jalrorex.tasks.update;

import com.jalrorex.interfaces.IPAUpdateService;
import com.jalrorex.models.PAUpdateInfo;
import com.jalrorex.tasks.NabAsyncTask;
import com.jalrorex.tasks.interfaces.TaskCallBack;
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse;

public class CheckPAAppUpdateTask extends NabAsyncTask<Void, Void, PAUpdateInfo> {

    private static final String TAG = CheckPAAppUpdateTask.class.getSimpleName();

    private TaskCallBackWithResponse callback;
    IPAUpdateService service;



    public CheckPAAppUpdateTask(IPAUpdateService service, TaskCallBackWithResponse callBackWithResponse) {

            this.callback = callBackWithResponse;

        this.service=service;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
         // The callback may be null; the task then runs without reporting anything.
         if (callback != null) {
            callback.taskStart();
        }

    }

    @Override
    protected PAUpdateInfo doInNabAppBackground() throws Exception {
        // Exceptions from the service are not caught here; they leave through this method's throws
        // clause.
        PAUpdateInfo updateInfo =service.getPAAppUpdateInfo();
        return updateInfo;


    }

    @Override
    protected void onPostExecute(PAUpdateInfo updatePaApp) {
        if (callback != null) {
            // taskComplete is called before handleResponse, so listeners see completion first.
            callback.taskComplete();
            callback.handleResponse(updatePaApp);
        }
       
    }
}
